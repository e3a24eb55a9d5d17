/*
 * Serializable record of one entry with id, title, url, picurl and date, all strings with getters
 * only; WebsiteBean carries a list of these.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class Website implements Serializable {

	private String date;
	private String id;
	private String picurl;
	private String title;
	private String url;

	public String getDate() {
		return date;
	}

	public String getId() {
		return id;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
