/*
 * Holds four texts for one row (title, time, yue and cash), all set by the constructor and read
 * through getters, with no setters.
 */
package com.elsaria.mm.bean;

public class CashHistoryBean {
	String title;
	String time;
	String yue;
	String cash;

	public CashHistoryBean(String title, String time, String yue, String cash) {
		this.title = title;
		this.time = time;
		this.yue = yue;
		this.cash = cash;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getYue() {
		return yue;
	}

	public String getCash() {
		return cash;
	}
}
