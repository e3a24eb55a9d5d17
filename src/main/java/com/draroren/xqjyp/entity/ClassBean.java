/*
 * Mutable class record pairing a numeric class id and name with a nursery id and name, plus a type
 * code.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class ClassBean implements Serializable {

	private int classId;
	private String className;
	/**
	 * nurseryId is a String while classId is an int, so the two kinds of id are compared
	 * differently.
	 */
	private String nurseryId;
	private String nurseryName;
	private int type;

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

	public String getNurseryId() {
		return nurseryId;
	}

	public void setNurseryId(String nurseryId) {
		this.nurseryId = nurseryId;
	}

	public String getNurseryName() {
		return nurseryName;
	}

	public void setNurseryName(String nurseryName) {
		this.nurseryName = nurseryName;
	}

	public void setType(int type) {
		this.type = type;
	}
}
