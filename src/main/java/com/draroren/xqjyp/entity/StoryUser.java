package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class StoryUser implements Serializable {

	private String userAvatar;
	private String userName;

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUserName() {
		return userName;
	}
}
