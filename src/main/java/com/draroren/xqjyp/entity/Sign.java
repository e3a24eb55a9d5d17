/*
 * Mutable date, signOn and signOff strings for one day.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class Sign implements Serializable {

	private String date;
	/**
	 * Both sign times are strings; an absent one stays null.
	 */
	private String signOff;
	private String signOn;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSignOff() {
		return signOff;
	}

	public void setSignOff(String signOff) {
		this.signOff = signOff;
	}

	public String getSignOn() {
		return signOn;
	}

	public void setSignOn(String signOn) {
		this.signOn = signOn;
	}
}
