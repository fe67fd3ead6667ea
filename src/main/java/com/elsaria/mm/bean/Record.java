/*
 * Holds the title, time and price texts of one record; all three come from the constructor and
 * each has a getter.
 */
package com.elsaria.mm.bean;

public class Record {
	String title;
	String time;
	String price;

	public Record(String title, String time, String price) {
		this.title = title;
		this.time = time;
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getPrice() {
		return price;
	}
}
