/*
 * Serializable value holding a user's name and avatar string, set in the constructor and exposed
 * only through getters.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class StoryUser implements Serializable {

	private String userAvatar;
	private String userName;

	public StoryUser(String userName, String userAvatar) {
		this.userName = userName;
		this.userAvatar = userAvatar;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUserName() {
		return userName;
	}
}
