/*
 * Holds one item's count, start and end times, id, is_baoming value, picture and link strings,
 * title, name and nurseryid as plain mutable fields, Serializable so instances can go through Java
 * serialization.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class ActionShareBean implements Serializable {

	private int cnt;
	/**
	 * startdate and enddate are longs stored as given; no conversion or ordering check runs here,
	 * so an end earlier than the start is kept.
	 */
	private long enddate;
	private int id;
	/**
	 * is_baoming is an int, not a boolean, so it defaults to 0.
	 */
	private int is_baoming;
	private String picurl;
	private long startdate;
	private String title;
	private String url;
	private String name;
	private int nurseryid;

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public long getEnddate() {
		return enddate;
	}

	public void setEnddate(long enddate) {
		this.enddate = enddate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIs_baoming() {
		return is_baoming;
	}

	public void setIs_baoming(int is_baoming) {
		this.is_baoming = is_baoming;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public long getStartdate() {
		return startdate;
	}

	public void setStartdate(long startdate) {
		this.startdate = startdate;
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

	public void setName(String name) {
		this.name = name;
	}

	public void setNurseryid(int nurseryid) {
		this.nurseryid = nurseryid;
	}
}
