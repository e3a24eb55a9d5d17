/*
 * Read-only wrapper around a list of MyStoryBean entries, each holding add time, content, id,
 * title and video path as strings.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class MyStoryListBean implements Serializable {

	private List<MyStoryBean> data;

	public List<MyStoryBean> getData() {
		return data;
	}

	public static class MyStoryBean implements Serializable {
		private String addtime;
		private String content;
		private String id;
		private String title;
		/**
		 * video_path is returned as stored; no URL building or null check happens here.
		 */
		private String video_path;

		public String getAddtime() {
			return addtime;
		}

		public String getContent() {
			return content;
		}

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getVideo_path() {
			return video_path;
		}
	}
}
