/*
 * Serializable wrapper whose single field is a list of StoryUserStoryListDetail entries, read
 * through getData.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class StoryUserStoryList implements Serializable {

	private List<StoryUserStoryListDetail> data;

	public List<StoryUserStoryListDetail> getData() {
		return data;
	}
}
