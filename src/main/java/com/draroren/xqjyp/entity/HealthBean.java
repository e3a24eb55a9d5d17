/*
 * Read-only wrapper around a list of Health records, each holding add time, content, name, height,
 * weight, id and report URL.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class HealthBean implements Serializable {

	private List<Health> data;

	public List<Health> getData() {
		return data;
	}

	public static class Health implements Serializable {
		private String addtime;
		private String content;
		private String health_name;
		/**
		 * Height and weight stay strings; any arithmetic on them needs the caller to parse them
		 * first.
		 */
		private String height;
		private String id;
		private String report_url;
		private String weight;

		public String getAddtime() {
			return addtime;
		}

		public String getContent() {
			return content;
		}

		public String getHealth_name() {
			return health_name;
		}

		public String getHeight() {
			return height;
		}

		public String getId() {
			return id;
		}

		public String getReport_url() {
			return report_url;
		}

		public String getWeight() {
			return weight;
		}
	}
}
