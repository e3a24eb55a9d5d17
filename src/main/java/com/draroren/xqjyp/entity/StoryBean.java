/*
 * Mutable story record with a long date, int id, image, publisher, title, url and a pid.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class StoryBean implements Serializable {

	/**
	 * date is a long, unlike the string dates in several list beans, so it can be used as a number
	 * directly.
	 */
	private long date;
	private int id;
	private String image;
	private String publisher;
	private String title;
	private String url;
	/**
	 * pid has a setter but no getter in this class.
	 */
	private int pid;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
}
