/*
 * Read-only wrapper around a list of RelationClass entries, each a class_name string and an int id
 * that reads 0 when absent.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class RelationClassList implements Serializable {

	private List<RelationClass> data;

	public List<RelationClass> getData() {
		return data;
	}

	public static class RelationClass implements Serializable {
		private String class_name;
		private int id;

		public String getClass_name() {
			return class_name;
		}

		public int getId() {
			return id;
		}
	}
}
