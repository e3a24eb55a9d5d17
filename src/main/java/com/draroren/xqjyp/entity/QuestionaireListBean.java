/*
 * Read-only wrapper around a list of QuestionaireBean entries: add time, answer_status, id,
 * is_anonymous, show_url and wj_name.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class QuestionaireListBean implements Serializable {

	private List<QuestionaireBean> data;

	public List<QuestionaireBean> getData() {
		return data;
	}

	public static class QuestionaireBean implements Serializable {
		private long addtime;
		/**
		 * answer_status and is_anonymous are int codes rather than booleans; this class gives them
		 * no meaning and unset values read 0.
		 */
		private int answer_status;
		private int id;
		private int is_anonymous;
		private String show_url;
		private String wj_name;

		public long getAddtime() {
			return addtime;
		}

		public int getAnswer_status() {
			return answer_status;
		}

		public int getId() {
			return id;
		}

		public int getIs_anonymous() {
			return is_anonymous;
		}

		public String getShow_url() {
			return show_url;
		}

		public String getWj_name() {
			return wj_name;
		}
	}
}
