/*
 * Holds one entry tied to an order through passOrderID, with sender and receiver names and phones,
 * a set of p-prefixed text fields, an isTake int and the pSure and isPay flags. Two constructors
 * exist: the full one also fills the start and end addresses, the detailed addresses and the four
 * coordinates, while the short one leaves those strings null and isPay false. Each accessor reads
 * or replaces one field without checks, so callers must allow for nulls when an object came from
 * the short constructor.
 */
package com.elsaria.mm.bean;

public class PassengerBean {
	int passID;
	int passOrderID;
	/**
	 * Stored as an int rather than a boolean, so any integer can be held; this class never
	 * interprets the value.
	 */
	int isTake;
	String pXH;
	String pRS;
	String pJDM;
	String pSJ;
	String pPM;
	String sendName;
	String sendPhone;
	String recName;
	String recPhone;
	String fromAdd;
	String toAdd;
	String detailAddFrom;
	String detailAddTo;
	/**
	 * Coordinates are strings, and longitude comes before latitude here and in the full
	 * constructor's parameters, the opposite of AddressBean, so values copied between the two must
	 * be matched by name, not position.
	 */
	String fromLon;
	String fromLat;
	String toLon;
	String toLat;
	boolean pSure;
	boolean isPay;

	public String getDetailAddFrom() {
		return detailAddFrom;
	}

	public void setDetailAddFrom(String detailAddFrom) {
		this.detailAddFrom = detailAddFrom;
	}

	public String getDetailAddTo() {
		return detailAddTo;
	}

	public void setDetailAddTo(String detailAddTo) {
		this.detailAddTo = detailAddTo;
	}

	public String getFromAdd() {
		return fromAdd;
	}

	public void setFromAdd(String fromAdd) {
		this.fromAdd = fromAdd;
	}

	public String getToAdd() {
		return toAdd;
	}

	public void setToAdd(String toAdd) {
		this.toAdd = toAdd;
	}

	public String getFromLon() {
		return fromLon;
	}

	public void setFromLon(String fromLon) {
		this.fromLon = fromLon;
	}

	public String getFromLat() {
		return fromLat;
	}

	public void setFromLat(String fromLat) {
		this.fromLat = fromLat;
	}

	public String getToLon() {
		return toLon;
	}

	public void setToLon(String toLon) {
		this.toLon = toLon;
	}

	public String getToLat() {
		return toLat;
	}

	public void setToLat(String toLat) {
		this.toLat = toLat;
	}

	/**
	 * The getter is named isPay and the setter setPay, so bean-style tools see the property as
	 * "pay"; ispSure and setpSure below follow the same pattern for pSure.
	 */
	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean pay) {
		isPay = pay;
	}



	/**
	 * Takes all 22 fields in declaration order; a positional mistake among the many adjacent
	 * String parameters compiles without error, so callers must follow this order exactly.
	 */
	public PassengerBean(int passID, int passOrderID, int isTake, String pXH, String pRS, String pJDM, String pSJ, String pPM, String sendName, String sendPhone, String recName, String recPhone, String fromAdd, String toAdd, String detailAddFrom, String detailAddTo, String fromLon, String fromLat, String toLon, String toLat, boolean pSure, boolean isPay) {
		this.passID = passID;
		this.passOrderID = passOrderID;
		this.isTake = isTake;
		this.pXH = pXH;
		this.pRS = pRS;
		this.pJDM = pJDM;
		this.pSJ = pSJ;
		this.pPM = pPM;
		this.sendName = sendName;
		this.sendPhone = sendPhone;
		this.recName = recName;
		this.recPhone = recPhone;
		this.fromAdd = fromAdd;
		this.toAdd = toAdd;
		this.detailAddFrom = detailAddFrom;
		this.detailAddTo = detailAddTo;
		this.fromLon = fromLon;
		this.fromLat = fromLat;
		this.toLon = toLon;
		this.toLat = toLat;
		this.pSure = pSure;
		this.isPay = isPay;
	}

	/**
	 * Leaves fromAdd, toAdd, detailAddFrom, detailAddTo and all four coordinates null and isPay
	 * false, so the getters for those fields return null or false for objects built here.
	 */
	public PassengerBean(int passID, int passOrderID, int isTake, String pXH, String pRS, String pJDM, String pSJ, String pPM, String sendName, String sendPhone, String recName, String recPhone, boolean pSure) {
		this.passID = passID;
		this.passOrderID = passOrderID;
		this.isTake = isTake;
		this.pXH = pXH;
		this.pRS = pRS;
		this.pJDM = pJDM;
		this.pSJ = pSJ;
		this.pPM = pPM;
		this.sendName = sendName;
		this.sendPhone = sendPhone;
		this.recName = recName;
		this.recPhone = recPhone;
		this.pSure = pSure;
	}

	public int getPassID() {
		return passID;
	}

	public void setPassID(int passID) {
		this.passID = passID;
	}

	public int getPassOrderID() {
		return passOrderID;
	}

	public void setPassOrderID(int passOrderID) {
		this.passOrderID = passOrderID;
	}

	public int getIsTake() {
		return isTake;
	}

	public void setIsTake(int isTake) {
		this.isTake = isTake;
	}

	public String getpXH() {
		return pXH;
	}

	public void setpXH(String pXH) {
		this.pXH = pXH;
	}

	public String getpRS() {
		return pRS;
	}

	public void setpRS(String pRS) {
		this.pRS = pRS;
	}

	public String getpJDM() {
		return pJDM;
	}

	public void setpJDM(String pJDM) {
		this.pJDM = pJDM;
	}

	public String getpSJ() {
		return pSJ;
	}

	public void setpSJ(String pSJ) {
		this.pSJ = pSJ;
	}

	public String getpPM() {
		return pPM;
	}

	public void setpPM(String pPM) {
		this.pPM = pPM;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getSendPhone() {
		return sendPhone;
	}

	public void setSendPhone(String sendPhone) {
		this.sendPhone = sendPhone;
	}

	public String getRecName() {
		return recName;
	}

	public void setRecName(String recName) {
		this.recName = recName;
	}

	public String getRecPhone() {
		return recPhone;
	}

	public void setRecPhone(String recPhone) {
		this.recPhone = recPhone;
	}

	public boolean ispSure() {
		return pSure;
	}

	public void setpSure(boolean pSure) {
		this.pSure = pSure;
	}
}
