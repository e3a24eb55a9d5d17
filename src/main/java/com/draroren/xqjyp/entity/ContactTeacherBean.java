/*
 * Data holder for a teacher contact. The three-argument constructor fills the id, name and avatar.
 * Email, teacherWeixin, telephone, nursery name and user type are set only through setters.
 */
package com.draroren.xqjyp.entity;

public class ContactTeacherBean {
    /**
     * A primitive long, so a bean built with the no-argument constructor reports an id of 0.
     */
    private long id;
    private String teacherName;
    private String teacherAvatar;
    private String teacherEmail;
    private String teacherWeixin;
    private String teacherTel;
    private String nurseryName;
    private int userType;

    public ContactTeacherBean(){}

    /**
     * The boxed Long id is unboxed on assignment, so passing null throws NullPointerException. The
     * fields not passed stay null, and userType stays 0.
     */
    public ContactTeacherBean(Long id, String teacherName, String teacherAvatar) {
        this.id = id;
        this.teacherName = teacherName;
        this.teacherAvatar = teacherAvatar;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherAvatar() {
        return teacherAvatar;
    }

    public void setTeacherAvatar(String teacherAvatar) {
        this.teacherAvatar = teacherAvatar;
    }

    public String getTeacherEmail() {
        return teacherEmail;
    }

    public void setTeacherEmail(String teacherEmail) {
        this.teacherEmail = teacherEmail;
    }

    public String getTeacherWeixin() {
        return teacherWeixin;
    }

    public void setTeacherWeixin(String teacherWeixin) {
        this.teacherWeixin = teacherWeixin;
    }

    public String getTeacherTel() {
        return teacherTel;
    }

    public void setTeacherTel(String teacherTel) {
        this.teacherTel = teacherTel;
    }

    public String getNurseryName() {
        return nurseryName;
    }

    public void setNurseryName(String nurseryName) {
        this.nurseryName = nurseryName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
