/*
 * Read-only wrapper around a list of RelationDetailBean entries: id, list_order, name, parent
 * avatar, parent name and parentstel.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class RelationListBean implements Serializable {

	private List<RelationDetailBean> data;

	public List<RelationDetailBean> getData() {
		return data;
	}

	public static class RelationDetailBean implements Serializable {
		private String id;
		/**
		 * list_order is an int; the list is returned in the order it was filled, not sorted by it.
		 */
		private int list_order;
		private String name;
		private String parentsavatar;
		private String parentsname;
		private String parentstel;

		public String getId() {
			return id;
		}

		public int getList_order() {
			return list_order;
		}

		public String getName() {
			return name;
		}

		public String getParentsavatar() {
			return parentsavatar;
		}

		public String getParentsname() {
			return parentsname;
		}

		public String getParentstel() {
			return parentstel;
		}
	}
}
