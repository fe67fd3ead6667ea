/*
 * Carries one discount record with an integer ID, an integer type and a time string, set together
 * by the constructor and exposed through plain accessors.
 */
package com.elsaria.mm.bean;

public class DiscountBean {
	int dID;
	int dType;
	String dTime;

	public DiscountBean(int dID, int dType, String dTime) {
		this.dID = dID;
		this.dType = dType;
		this.dTime = dTime;
	}

	public int getdID() {
		return dID;
	}

	public void setdID(int dID) {
		this.dID = dID;
	}

	public int getdType() {
		return dType;
	}

	public void setdType(int dType) {
		this.dType = dType;
	}

	public String getdTime() {
		return dTime;
	}

	public void setdTime(String dTime) {
		this.dTime = dTime;
	}
}
