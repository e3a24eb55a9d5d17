/*
 * One read-only record of a long time stamp, plus card number, photo and temperature kept as
 * strings with no parsing.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class AttendData implements Serializable {

	private long addtime;
	private String card_number;
	private String photo;
	private String temperature;

	public long getAddtime() {
		return addtime;
	}

	public String getCard_number() {
		return card_number;
	}

	public String getPhoto() {
		return photo;
	}

	public String getTemperature() {
		return temperature;
	}
}
