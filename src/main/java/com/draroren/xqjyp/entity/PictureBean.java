/*
 * One picture entry with id, isrc source string, a delete flag and pixel height and width.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class PictureBean implements Serializable {

	private String albid = ""; // nothing in the app sets the album time or class: shown empty
	private String classid = "";
	private String id;
	private String isrc;
	/**
	 * delete starts false and changes only through setDelete.
	 */
	private boolean delete;
	/**
	 * picheight and picwidth can be set but have no getter here; unset they stay 0.
	 */
	private int picheight;
	private int picwidth;

	public String getAlbid() {
		return albid;
	}

	public String getClassid() {
		return classid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsrc() {
		return isrc;
	}

	public void setIsrc(String isrc) {
		this.isrc = isrc;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public void setPicheight(int picheight) {
		this.picheight = picheight;
	}

	public void setPicwidth(int picwidth) {
		this.picwidth = picwidth;
	}
}
