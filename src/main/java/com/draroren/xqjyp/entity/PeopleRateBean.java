/*
 * Mutable record of one parent's avatar, id, name, sex code and xing_avg float.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class PeopleRateBean implements Serializable {

	private String parentsavatar;
	private int parentsid;
	private String parentsname;
	/**
	 * parentssex is an int code; this class attaches no meaning to its values.
	 */
	private int parentssex;
	/**
	 * xing_avg is a float, so values like 4.5 are kept, but float rounding means steps of 0.1 are
	 * not stored exactly.
	 */
	private float xing_avg;

	public String getParentsavatar() {
		return parentsavatar;
	}

	public void setParentsavatar(String parentsavatar) {
		this.parentsavatar = parentsavatar;
	}

	public int getParentsid() {
		return parentsid;
	}

	public void setParentsid(int parentsid) {
		this.parentsid = parentsid;
	}

	public String getParentsname() {
		return parentsname;
	}

	public void setParentsname(String parentsname) {
		this.parentsname = parentsname;
	}

	public int getParentssex() {
		return parentssex;
	}

	public void setParentssex(int parentssex) {
		this.parentssex = parentssex;
	}

	public float getXing_avg() {
		return xing_avg;
	}

	public void setXing_avg(float xing_avg) {
		this.xing_avg = xing_avg;
	}
}
