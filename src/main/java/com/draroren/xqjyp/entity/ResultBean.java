/*
 * Read-only pair of info and status strings, null until filled.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class ResultBean implements Serializable {

	private String info;
	private String status;

	public String getInfo() {
		return info;
	}

	public String getStatus() {
		return status;
	}
}
