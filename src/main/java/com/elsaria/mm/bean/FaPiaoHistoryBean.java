/*
 * Holds one history entry: fpID, time, price and ordersID as text, plus an integer state. All five
 * values come from the constructor, and the class offers getters only.
 */
package com.elsaria.mm.bean;

public class FaPiaoHistoryBean {
	String fpID;
	String time;
	String price;
	int state;
	String ordersID;

	public FaPiaoHistoryBean(String fpID, String time, String price, int state, String ordersID) {
		this.fpID = fpID;
		this.time = time;
		this.price = price;
		this.state = state;
		this.ordersID = ordersID;
	}

	public String getFpID() {
		return fpID;
	}

	public String getTime() {
		return time;
	}

	public String getPrice() {
		return price;
	}

	public int getState() {
		return state;
	}

	public String getOrdersID() {
		return ordersID;
	}
}
