/*
 * Serializable wrapper pairing a list of Website entries with a status string, both read-only
 * through getters.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class WebsiteBean implements Serializable {

	private List<Website> data;
	private String status;

	public List<Website> getData() {
		return data;
	}

	public String getStatus() {
		return status;
	}
}
