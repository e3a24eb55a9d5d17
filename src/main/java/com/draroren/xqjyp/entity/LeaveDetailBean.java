/*
 * Read-only detail of one leave request; every field, including the start and end times, is a
 * string passed through without parsing.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class LeaveDetailBean implements Serializable {

	private String apply_status;
	private String childname;
	private String content;
	private String endtime;
	private String relation;
	private String starttime;
	/**
	 * type_bgcolor and typename travel together as strings; no lookup between them happens here.
	 */
	private String type_bgcolor;
	private String typename;

	public String getApply_status() {
		return apply_status;
	}

	public String getChildname() {
		return childname;
	}

	public String getContent() {
		return content;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getRelation() {
		return relation;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getType_bgcolor() {
		return type_bgcolor;
	}

	public String getTypename() {
		return typename;
	}
}
