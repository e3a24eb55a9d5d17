/*
 * Serializable wrapper whose data list holds ThemeStoryEntity items, read-only through getData.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class ThemeStoryBean implements Serializable {

	private List<ThemeStoryEntity> data;

	public List<ThemeStoryEntity> getData() {
		return data;
	}

	/**
	 * Each item carries its id, theme, picurl, link_url and add_time as strings; the getters keep
	 * the underscore names as they stand.
	 */
	public static class ThemeStoryEntity implements Serializable {
		private String add_time;
		private String id;
		private String link_url;
		private String picurl;
		private String theme;

		public String getAdd_time() {
			return add_time;
		}

		public String getId() {
			return id;
		}

		public String getLink_url() {
			return link_url;
		}

		public String getPicurl() {
			return picurl;
		}

		public String getTheme() {
			return theme;
		}
	}
}
