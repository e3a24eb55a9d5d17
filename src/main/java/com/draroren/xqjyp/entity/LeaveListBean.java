/*
 * Read-only wrapper around a list of Leave summaries, each with status, apply time, child name,
 * id, type name and type_bgcolor, all strings.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class LeaveListBean implements Serializable {

	private List<Leave> data;

	public List<Leave> getData() {
		return data;
	}

	public static class Leave implements Serializable {
		/**
		 * apply_status is a string, so status tests must compare text, not numbers.
		 */
		private String apply_status;
		private String applytime;
		private String childname;
		private String id;
		private String type_bgcolor;
		private String typename;

		public String getApply_status() {
			return apply_status;
		}

		public String getApplytime() {
			return applytime;
		}

		public String getChildname() {
			return childname;
		}

		public String getId() {
			return id;
		}

		public String getType_bgcolor() {
			return type_bgcolor;
		}

		public String getTypename() {
			return typename;
		}
	}
}
