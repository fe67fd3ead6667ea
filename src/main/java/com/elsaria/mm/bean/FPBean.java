/*
 * Holds one order row: its ID, a check flag, and time, start, end and price texts. Only the check
 * flag has a setter, so it can be toggled in place while the other values stay as constructed.
 */
package com.elsaria.mm.bean;

public class FPBean {
	String orderID;
	boolean check;
	String time;
	String start;
	String end;
	String price;

	public FPBean(String orderID, boolean check, String time, String start, String end, String price) {
		this.orderID = orderID;
		this.check = check;
		this.time = time;
		this.start = start;
		this.end = end;
		this.price = price;
	}

	public String getOrderID() {
		return orderID;
	}

	public boolean isCheck() {
		return check;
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

	public void setCheck(boolean check) {
		this.check = check;
	}
}
