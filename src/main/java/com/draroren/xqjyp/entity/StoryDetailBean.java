/*
 * Read-only reply holding one Story (title and content) in data and a list of ParentStory entries
 * with id, parent name and video path.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class StoryDetailBean implements Serializable {

	private Story data;
	/**
	 * data and listParentStory are separate and either may be null when absent; nothing links a
	 * ParentStory to the Story.
	 */
	private List<ParentStory> listParentStory;

	public Story getData() {
		return data;
	}

	public List<ParentStory> getListParentStory() {
		return listParentStory;
	}

	public static class ParentStory implements Serializable {
		private String id;
		private String parentsname;
		private String video_path;

		public String getId() {
			return id;
		}

		public String getParentsname() {
			return parentsname;
		}

		public String getVideo_path() {
			return video_path;
		}
	}

	public static class Story implements Serializable {
		private String content;
		private String title;

		public String getContent() {
			return content;
		}

		public String getTitle() {
			return title;
		}
	}
}
