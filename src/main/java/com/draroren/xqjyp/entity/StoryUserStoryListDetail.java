/*
 * Serializable record of one entry's id, title and addtime, all kept as strings and read through
 * getters.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class StoryUserStoryListDetail implements Serializable {

	private String addtime;
	private String id;
	private String title;

	public String getAddtime() {
		return addtime;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
