/*
 * Read-only wrapper around a list of NutritionEntity items: add time, picture path, title and url,
 * all strings.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class NutritionListBean implements Serializable {

	private List<NutritionEntity> data;

	public List<NutritionEntity> getData() {
		return data;
	}

	public static class NutritionEntity implements Serializable {
		/**
		 * addtime is a string here, unlike the long time stamps in other beans.
		 */
		private String addtime;
		private String pic_path;
		private String title;
		private String url;

		public String getAddtime() {
			return addtime;
		}

		public String getPic_path() {
			return pic_path;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}
}
