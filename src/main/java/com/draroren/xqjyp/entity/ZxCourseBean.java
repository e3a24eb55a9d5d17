/*
 * Serializable wrapper whose data list holds Course entries. Every Course field, times, limits and
 * status included, is kept as a string, so callers parse any numbers themselves.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class ZxCourseBean implements Serializable {

	private List<Course> data;

	public List<Course> getData() {
		return data;
	}

	/**
	 * One course entry as a flat set of string fields with read-only accessors.
	 */
	public static class Course implements Serializable {
		private String className;
		private String courseClassId;
		private String courseid;
		private String endtime;
		private String maxLimit;
		private String starttime;
		private String status;
		private String url;
		private String hasReg;

		public String getClassName() {
			return className;
		}

		public String getCourseClassId() {
			return courseClassId;
		}

		public String getCourseid() {
			return courseid;
		}

		public String getEndtime() {
			return endtime;
		}

		public String getMaxLimit() {
			return maxLimit;
		}

		public String getStarttime() {
			return starttime;
		}

		public String getStatus() {
			return status;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * Unlike the other accessors this one has no get prefix; it returns the hasReg string
		 * unchanged.
		 */
		public String hasReg() {
			return hasReg;
		}
	}
}
