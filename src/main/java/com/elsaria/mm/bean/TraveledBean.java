/*
 * Holds one trip record with an ID, a fatherID string, time, endpoints, a price, a rated flag and
 * two integer states, state and ssState. The nine-argument constructor fills all of them; the
 * six-argument one leaves fatherID null and both states 0.
 */
package com.elsaria.mm.bean;

public class TraveledBean {
	int traveledID;
	String fatherID;
	String traveledTime;
	String traveledStart;
	String traveledEnd;
	String traveledPrice;
	int state;
	boolean isRated;
	int ssState;

	/**
	 * The last three parameters run isRated, ssState, state, so the two ints arrive in the
	 * opposite order to the field declarations; swapping them compiles and stores each in the
	 * other field.
	 */
	public TraveledBean(int orderID, String fatherID, String traveledTime, String traveledStart, String traveledEnd, String traveledPrice, boolean isRated, int ssState, int state) {
		this.traveledID = orderID;
		this.fatherID = fatherID;
		this.traveledTime = traveledTime;
		this.traveledStart = traveledStart;
		this.traveledEnd = traveledEnd;
		this.traveledPrice = traveledPrice;
		this.isRated = isRated;
		this.ssState = ssState;
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getFatherID() {
		return fatherID;
	}

	public void setFatherID(String fatherID) {
		this.fatherID = fatherID;
	}

	public int getSsState() {
		return ssState;
	}

	public void setSsState(int ssState) {
		this.ssState = ssState;
	}

	/**
	 * Objects made here report getState() and getSsState() as 0 and getFatherID() as null until
	 * the matching setters are called.
	 */
	public TraveledBean(int orderID, String traveledTime, String traveledStart, String traveledEnd, String traveledPrice, boolean isRated) {
		this.traveledID = orderID;
		this.traveledTime = traveledTime;
		this.traveledStart = traveledStart;
		this.traveledEnd = traveledEnd;
		this.traveledPrice = traveledPrice;
		this.isRated = isRated;
	}

	public int getTraveledID() {
		return traveledID;
	}

	public void setTraveledID(int traveledID) {
		this.traveledID = traveledID;
	}

	public boolean isRated() {
		return isRated;
	}

	public void setRated(boolean rated) {
		isRated = rated;
	}

	public String getTraveledTime() {
		return traveledTime;
	}

	public void setTraveledTime(String traveledTime) {
		this.traveledTime = traveledTime;
	}

	public String getTraveledStart() {
		return traveledStart;
	}

	public void setTraveledStart(String traveledStart) {
		this.traveledStart = traveledStart;
	}

	public String getTraveledEnd() {
		return traveledEnd;
	}

	public void setTraveledEnd(String traveledEnd) {
		this.traveledEnd = traveledEnd;
	}

	public String getTraveledPrice() {
		return traveledPrice;
	}

	public void setTraveledPrice(String traveledPrice) {
		this.traveledPrice = traveledPrice;
	}

	/**
	 * Only the time, endpoints and price are printed; the IDs, both states and the rated flag are
	 * left out.
	 */
	@Override
	public String toString() {
		return "TraveledBean{" +
				"traveledTime='" + traveledTime + '\'' +
				", traveledStart='" + traveledStart + '\'' +
				", traveledEnd='" + traveledEnd + '\'' +
				", traveledPrice='" + traveledPrice + '\'' +
				'}';
	}
}
