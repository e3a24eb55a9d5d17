/*
 * Carries the login reply: status and info text, the parent's id, name and avatar, a token and
 * device id, nursery id, name and logo, plus the child list and two loosely typed parts. Every
 * getter returns the stored reference directly and there are no setters.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of Login/login/ as Retrofit's Gson reads it (field names are the JSON keys).
 */
public class LoginBean implements Serializable {

	private String status;
	private String info;
	private String id;
	private String parentsname;
	private String parentsavatar;
	private String token;
	private String deviceId;
	private String nurseryid;
	private String nurseryname;
	private String index_logo;
	/**
	 * otherclass is a List<Object> and ezVideoInfo a bare Object, so callers must check and cast
	 * what they get; Gson fills such untyped slots with maps, lists or primitives rather than
	 * typed beans.
	 */
	private List<Object> otherclass;
	private List<Child> childid;
	private Object ezVideoInfo;

	public String getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}

	public String getId() {
		return id;
	}

	public String getParentsname() {
		return parentsname;
	}

	public String getParentsavatar() {
		return parentsavatar;
	}

	public String getToken() {
		return token;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getNurseryid() {
		return nurseryid;
	}

	public String getNurseryname() {
		return nurseryname;
	}

	public String getIndex_logo() {
		return index_logo;
	}

	public List<Object> getOtherclass() {
		return otherclass;
	}

	public List<Child> getChildid() {
		return childid;
	}

	public Object getEzVideoInfo() {
		return ezVideoInfo;
	}

	public static class Child implements Serializable {

		/**
		 * Every child field, ids included, is a String, unlike the int ids in Children, so a
		 * classid must be parsed before numeric use.
		 */
		private String id;
		private String childname;
		private String childavatar;
		private String classid;
		private String classname;
		private String classtype;
		private String jobname;
		/** not read by Login, but kept: ChooseBabyActivity reads it back from pref other_children */
		private int food;

		public String getId() {
			return id;
		}

		public String getChildname() {
			return childname;
		}

		public String getChildavatar() {
			return childavatar;
		}

		public String getClassid() {
			return classid;
		}

		public String getClassname() {
			return classname;
		}

		public String getClasstype() {
			return classtype;
		}

		public String getJobname() {
			return jobname;
		}
	}
}
