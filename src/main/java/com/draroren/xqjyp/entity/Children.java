/*
 * Mutable description of one child: avatar name and URL, numeric child and class ids, class name
 * and type, job name, and a food value.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class Children implements Serializable {

	private String childAvatar;
	private String childAvatarUrl;
	/**
	 * childID and classId are primitive ints, so an unset id reads as 0 rather than null, and
	 * callers cannot tell a missing id from id 0.
	 */
	private int childID;
	private String childName;
	private int classId;
	private String className;
	private String classType;
	private String jobName;
	/**
	 * food has only a setter in this class; its value travels with the object, for example through
	 * serialization, but is not read here.
	 */
	private int food;

	public String getChildAvatar() {
		return childAvatar;
	}

	public void setChildAvatar(String childAvatar) {
		this.childAvatar = childAvatar;
	}

	public String getChildAvatarUrl() {
		return childAvatarUrl;
	}

	public void setChildAvatarUrl(String childAvatarUrl) {
		this.childAvatarUrl = childAvatarUrl;
	}

	public int getChildID() {
		return childID;
	}

	public void setChildID(int childID) {
		this.childID = childID;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public void setFood(int food) {
		this.food = food;
	}
}
