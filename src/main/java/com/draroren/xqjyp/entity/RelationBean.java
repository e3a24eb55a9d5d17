/*
 * Mutable id and title pair; title can be set but only id has a getter.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class RelationBean implements Serializable {

	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
