/*
 * Read-only wrapper around a list of answer entries, each giving answer id, content, date, avatar,
 * parent id and user name.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class QuesNewAnsListBean implements Serializable {

	private List<QuesNewAnsEntity> data;

	public List<QuesNewAnsEntity> getData() {
		return data;
	}

	public static class QuesNewAnsEntity implements Serializable {
		/**
		 * All fields are strings, including ansId, parentsid and answer_date, so ids and dates
		 * need parsing before numeric or date use.
		 */
		private String ansId;
		private String answer_content;
		private String answer_date;
		private String avatar;
		private String parentsid;
		private String username;

		public String getAnsId() {
			return ansId;
		}

		public String getAnswer_content() {
			return answer_content;
		}

		public String getAnswer_date() {
			return answer_date;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getParentsid() {
			return parentsid;
		}

		public String getUsername() {
			return username;
		}
	}
}
