/*
 * Read-only holder pairing a list of AttendData records with a days string.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class AttendBean implements Serializable {

	private List<AttendData> data;
	private String days;

	public List<AttendData> getData() {
		return data;
	}

	public String getDays() {
		return days;
	}
}
