/*
 * Mutable question category: id, name, info text and picture string, all with getters and setters.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class QuestionCateBean implements Serializable {

	private String classInfo;
	private String className;
	private String classPic;
	/**
	 * id is a primitive int, so a category with no id set reads as 0.
	 */
	private int id;

	public String getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(String classInfo) {
		this.classInfo = classInfo;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassPic() {
		return classPic;
	}

	public void setClassPic(String classPic) {
		this.classPic = classPic;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
