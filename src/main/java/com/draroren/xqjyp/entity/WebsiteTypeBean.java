/*
 * Serializable wrapper pairing a status string with a list of TypeBean entries.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class WebsiteTypeBean implements Serializable {

	private List<TypeBean> data;
	private String status;

	public List<TypeBean> getData() {
		return data;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Each TypeBean is one id with its class_name, both strings.
	 */
	public static class TypeBean implements Serializable {
		private String class_name;
		private String id;

		public String getClass_name() {
			return class_name;
		}

		public String getId() {
			return id;
		}
	}
}
