package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class StoryUserStoryListDetail implements Serializable {

	private String id;

	public String getId() {
		return id;
	}
}
