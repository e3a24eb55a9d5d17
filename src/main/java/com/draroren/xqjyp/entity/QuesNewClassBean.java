/*
 * Read-only wrapper around a list of question classes, each an int id and a name; an absent id
 * reads as 0.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class QuesNewClassBean implements Serializable {

	private List<QuesNewClassEntity> data;

	public List<QuesNewClassEntity> getData() {
		return data;
	}

	public static class QuesNewClassEntity implements Serializable {
		private int questionClassId;
		private String questionClassName;

		public int getQuestionClassId() {
			return questionClassId;
		}

		public String getQuestionClassName() {
			return questionClassName;
		}
	}
}
