/*
 * Holds the time, start, end and price texts of one entry, set by the constructor and read through
 * getters, with no setters.
 */
package com.elsaria.mm.bean;

public class FPDetailBean {
	String time;
	String start;
	String end;
	String price;

	public FPDetailBean(String time, String start, String end, String price) {
		this.time = time;
		this.start = start;
		this.end = end;
		this.price = price;
	}

	public String getTime() {
		return time;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getPrice() {
		return price;
	}
}
