/*
 * Mutable question record with answerer and parent names, parent avatar, title, url, voice path,
 * picture path, numeric id, date and question class.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class QuestionBean implements Serializable {

	private String answerName;
	/**
	 * date is a long, so an unset value reads as 0 rather than null.
	 */
	private long date;
	private int id;
	private String parentName;
	private String parentsAvatar;
	private String title;
	private String url;
	/**
	 * voicePath is stored as given; nothing here checks what it points to.
	 */
	private String voicePath;
	private String picPath;
	/**
	 * questionClass is an int; an unset value reads 0, the same as a real id of 0.
	 */
	private int questionClass;

	public String getAnswerName() {
		return answerName;
	}

	public void setAnswerName(String answerName) {
		this.answerName = answerName;
	}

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

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentsAvatar() {
		return parentsAvatar;
	}

	public void setParentsAvatar(String parentsAvatar) {
		this.parentsAvatar = parentsAvatar;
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

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public void setQuestionClass(int questionClass) {
		this.questionClass = questionClass;
	}
}
