/*
 * Holds one trip record with a time, endpoints, a theoretical and an actual price, driver name and
 * ID, phone, order number, the tCar and tCoid strings, an integer state and the isPay and isJie
 * flags. Three constructors cover overlapping subsets: the first sets state but leaves both flags
 * false, the second adds isPay, and the third takes isJie and isPay but leaves state 0. It
 * implements Serializable with the default mechanism, so every field declared here is serialized
 * and an instance can be passed whole wherever serialization is required.
 */
package com.elsaria.mm.bean;

import java.io.Serializable;

public class TravelBean implements Serializable {

	int travelID;
	String travelTime;
	String travelStart;
	String travelEnd;
	String travelPrice;		//理论
	String travelPriceReal;		//实际
	String travelDriver;
	String travelDriverID;
	String travelPhone;
	String travelOrderNum;
	String tCar;
	String tCoid;
	/**
	 * Only the first two constructors set this; an object built with the isJie constructor reports
	 * 0 until setState is called.
	 */
	int state;
	boolean isPay;
	boolean isJie;

	/**
	 * All three constructors share the same first twelve parameters and differ only after sCid, so
	 * the trailing arguments pick the overload: (..., int) here, (..., int, boolean) for the next,
	 * (..., boolean, boolean) for the last.
	 */
	public TravelBean(int orderID, String sTime, String sStart, String sEnd, String sPrice, String sPriceReal, String sDriver, String sDriverID, String sPhone, String sOrderNum, String sCar, String sCid, int state) {
		this.travelID = orderID;
		this.travelTime = sTime;
		this.travelStart = sStart;
		this.travelEnd = sEnd;
		this.travelPrice = sPrice;
		this.travelPriceReal = sPriceReal;
		this.travelDriver = sDriver;
		this.travelDriverID = sDriverID;
		this.travelPhone = sPhone;
		this.travelOrderNum = sOrderNum;
		this.tCar = sCar;
		this.tCoid = sCid;
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Identical to the first constructor except that isPay is also set; isJie still stays false.
	 */
	public TravelBean(int orderID, String sTime, String sStart, String sEnd, String sPrice, String sPriceReal, String sDriver, String sDriverID, String sPhone, String sOrderNum, String sCar, String sCid, int state, boolean isPay) {
		this.travelID = orderID;
		this.travelTime = sTime;
		this.travelStart = sStart;
		this.travelEnd = sEnd;
		this.travelPrice = sPrice;
		this.travelPriceReal = sPriceReal;
		this.travelDriver = sDriver;
		this.travelDriverID = sDriverID;
		this.travelPhone = sPhone;
		this.travelOrderNum = sOrderNum;
		this.tCar = sCar;
		this.tCoid = sCid;
		this.state = state;
		this.isPay = isPay;
	}

	/**
	 * state is not a parameter here, so it remains 0; isJie comes before isPay, and passing the
	 * two booleans swapped compiles without error.
	 */
	public TravelBean (int orderID, String sTime, String sStart, String sEnd, String sPrice, String sPriceReal,  String sDriver, String sDriverID, String sPhone, String sOrderNum, String sCar, String sCid, boolean isJie, boolean isPay){
		this.travelID = orderID;
		this.travelTime = sTime;
		this.travelStart = sStart;
		this.travelEnd = sEnd;
		this.travelPrice = sPrice;
		this.travelPriceReal = sPriceReal;
		this.travelDriver = sDriver;
		this.travelDriverID = sDriverID;
		this.travelPhone = sPhone;
		this.travelOrderNum = sOrderNum;
		this.tCar = sCar;
		this.tCoid = sCid;
		this.isJie = isJie;
		this.isPay = isPay;
	}

	public String gettCoid() {
		return tCoid;
	}

	public void settCoid(String tCoid) {
		this.tCoid = tCoid;
	}

	public String gettCar() {
		return tCar;
	}

	public void settCar(String tCar) {
		this.tCar = tCar;
	}

	public String getTravelDriverID() {
		return travelDriverID;
	}

	public void setTravelDriverID(String travelDriverID) {
		this.travelDriverID = travelDriverID;
	}

	public String getTravelPriceReal() {
		return travelPriceReal;
	}

	public void setTravelPriceReal(String travelPriceReal) {
		this.travelPriceReal = travelPriceReal;
	}

	public String getTravelOrderNum() {
		return travelOrderNum;
	}

	public void setTravelOrderNum(String travelOrderNum) {
		this.travelOrderNum = travelOrderNum;
	}

	public int getTravelID() {
		return travelID;
	}

	public void setTravelID(int travelID) {
		this.travelID = travelID;
	}

	public String getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(String travelTime) {
		this.travelTime = travelTime;
	}

	public String getTravelStart() {
		return travelStart;
	}

	public void setTravelStart(String travelStart) {
		this.travelStart = travelStart;
	}

	public String getTravelEnd() {
		return travelEnd;
	}

	public void setTravelEnd(String travelEnd) {
		this.travelEnd = travelEnd;
	}

	public String getTravelPrice() {
		return travelPrice;
	}

	public void setTravelPrice(String travelPrice) {
		this.travelPrice = travelPrice;
	}

	public String getTravelDriver() {
		return travelDriver;
	}

	public void setTravelDriver(String travelDriver) {
		this.travelDriver = travelDriver;
	}

	public String getTravelPhone() {
		return travelPhone;
	}

	public void setTravelPhone(String travelPhone) {
		this.travelPhone = travelPhone;
	}

	public boolean isJie() {
		return isJie;
	}

	public void setJie(boolean jie) {
		isJie = jie;
	}

	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean pay) {
		isPay = pay;
	}

	/**
	 * Leaves out travelID, travelPriceReal, travelDriverID, travelOrderNum, tCar, tCoid and state,
	 * so two trips differing only in those print alike.
	 */
	@Override
	public String toString() {
		return "TravelBean{" +
				"travelTime='" + travelTime + '\'' +
				", travelStart='" + travelStart + '\'' +
				", travelEnd='" + travelEnd + '\'' +
				", travelPrice='" + travelPrice + '\'' +
				", travelDriver='" + travelDriver + '\'' +
				", travelPhone='" + travelPhone + '\'' +
				", isJie=" + isJie +
				", isPay=" + isPay +
				'}';
	}
}
