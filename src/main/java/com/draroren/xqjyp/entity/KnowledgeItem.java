package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class KnowledgeItem implements Serializable {

	private String id;
	private String childAudio;
	private String date;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setChildAudio(String childAudio) {
		this.childAudio = childAudio;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
