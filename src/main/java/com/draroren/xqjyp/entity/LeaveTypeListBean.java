/*
 * Read-only wrapper around a list of LeaveType entries, each just an id and a name as strings.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class LeaveTypeListBean implements Serializable {

	private List<LeaveType> data;

	public List<LeaveType> getData() {
		return data;
	}

	public static class LeaveType implements Serializable {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
