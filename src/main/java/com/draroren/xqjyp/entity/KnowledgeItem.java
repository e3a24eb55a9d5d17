package com.draroren.xqjyp.entity;

/** A knowledge article row; its title is the name the shared EvaluationAdapter shows. */
public class KnowledgeItem extends EvaluationBean {

	private String childAudio;
	private String date;

	public void setChildAudio(String childAudio) {
		this.childAudio = childAudio;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTitle(String title) {
		setName(title);
	}
}
