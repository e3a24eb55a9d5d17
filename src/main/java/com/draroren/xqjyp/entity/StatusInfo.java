/*
 * Mutable info and status strings; the same two fields as ResultBean but with setters.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class StatusInfo implements Serializable {

	private String info;
	private String status;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
