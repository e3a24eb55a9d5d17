/*
 * Read-only wrapper around a list of question entries: class id, content, date, asker avatar and
 * name, question id and title.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class QuesNewQuesListBean implements Serializable {

	private List<QuesNewQuesEntity> data;

	public List<QuesNewQuesEntity> getData() {
		return data;
	}

	public static class QuesNewQuesEntity implements Serializable {
		/**
		 * classId is a String here, while QuesNewClassEntity holds questionClassId as an int, so
		 * matching a question to its class needs a conversion.
		 */
		private String classId;
		private String content;
		private String date;
		private String parentsavatar;
		private String parentsname;
		private String questionId;
		private String title;

		public String getClassId() {
			return classId;
		}

		public String getContent() {
			return content;
		}

		public String getDate() {
			return date;
		}

		public String getParentsavatar() {
			return parentsavatar;
		}

		public String getParentsname() {
			return parentsname;
		}

		public String getQuestionId() {
			return questionId;
		}

		public String getTitle() {
			return title;
		}
	}
}
