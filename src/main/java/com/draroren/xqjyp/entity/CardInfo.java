/*
 * Wraps a list of static nested DataBean entries, each carrying only a card number string; neither
 * level has setters.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

public class CardInfo implements Serializable {

	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean implements Serializable {
		private String card_number;

		public String getCard_number() {
			return card_number;
		}
	}
}
