/*
 * One comment with avatar, picture list, author names, detail and content text; its date is kept
 * as the raw string and turned into a Date only when read.
 */
package com.draroren.xqjyp.entity;

import com.draroren.app.util.AppUtil;

import java.io.Serializable;
import java.util.List;
import java.util.ArrayList;
import java.util.Date;

public class Comment implements Serializable {

	private String avartar;
	/**
	 * Must be an ArrayList; the getter returns that same list, not a copy.
	 */
	private ArrayList<PictureBean> childpic;
	private String date;
	private String detail;
	private String id;
	private String teacherName;
	private String username;
	private int commentid;
	private String content;

	public String getAvartar() {
		return avartar;
	}

	public void setAvartar(String avartar) {
		this.avartar = avartar;
	}

	public ArrayList<PictureBean> getChildpic() {
		return childpic;
	}

	public void setChildpic(ArrayList<PictureBean> childpic) {
		this.childpic = childpic;
	}

	/**
	 * Parses the stored string through AppUtil.parseTimestamp on each call, so the setter takes a
	 * String while the getter yields a Date, and a repeated call parses again rather than caching.
	 */
	public Date getDate() {
		return AppUtil.parseTimestamp(date);
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
