/*
 * Holds one saved route record: an integer ID, a title, start and end city and place names, start
 * and end coordinates, a detailed-way string and a middle-point string. The constructor fills
 * every field at once, and each getter and setter reads or replaces one field; nothing is
 * validated or parsed. It implements Serializable with the default mechanism, so every field
 * declared here is written out when an instance is serialized, and adding or renaming fields
 * changes the serialized form.
 */
package com.elsaria.mm.bean;

import java.io.Serializable;

public class AddressBean implements Serializable{
	int addID;
	String addTitle;
	String addStartCity;
	String addStartPlace;
	String addEndCity;
	String addEndPlace;
	/**
	 * Latitude and longitude are kept as the strings the caller supplied; any numeric conversion
	 * happens wherever they are read, not here.
	 */
	String addStartLat;
	String addStartLng;
	String addEndLat;
	String addEndLng;
	String addDetailWay;

	String addMiddlePoint;

	/**
	 * Arguments are assigned by position: the start pair comes before the end pair, with latitude
	 * before longitude in each, so swapping sLat and sLng compiles but stores them reversed.
	 */
	public AddressBean(int id, String title, String sc, String sp, String
			ec, String ep, String sLat, String sLng, String eLat, String eLng, String dw, String mp){
		this.addID = id;
		this.addTitle = title;
		this.addStartCity = sc;
		this.addStartPlace = sp;
		this.addEndCity = ec;
		this.addEndPlace = ep;
		this.addStartLat = sLat;
		this.addStartLng = sLng;
		this.addEndLat = eLat;
		this.addEndLng = eLng;
		this.addDetailWay = dw;
		this.addMiddlePoint = mp;
	}

	public String getAddDetailWay() {
		return addDetailWay;
	}

	public void setAddDetailWay(String addDetailWay) {
		this.addDetailWay = addDetailWay;
	}

	public int getAddID() {
		return addID;
	}

	public void setAddID(int addID) {
		this.addID = addID;
	}

	public String getAddTitle() {
		return addTitle;
	}

	public void setAddTitle(String addTitle) {
		this.addTitle = addTitle;
	}

	public String getAddStartCity() {
		return addStartCity;
	}

	public void setAddStartCity(String addStartCity) {
		this.addStartCity = addStartCity;
	}

	public String getAddStartPlace() {
		return addStartPlace;
	}

	public void setAddStartPlace(String addStartPlace) {
		this.addStartPlace = addStartPlace;
	}

	public String getAddEndCity() {
		return addEndCity;
	}

	public void setAddEndCity(String addEndCity) {
		this.addEndCity = addEndCity;
	}

	public String getAddEndPlace() {
		return addEndPlace;
	}

	public void setAddEndPlace(String addEndPlace) {
		this.addEndPlace = addEndPlace;
	}

	public String getAddStartLat() {
		return addStartLat;
	}

	public void setAddStartLat(String addStartLat) {
		this.addStartLat = addStartLat;
	}

	public String getAddStartLng() {
		return addStartLng;
	}

	public void setAddStartLng(String addStartLng) {
		this.addStartLng = addStartLng;
	}

	public String getAddEndLat() {
		return addEndLat;
	}

	public void setAddEndLat(String addEndLat) {
		this.addEndLat = addEndLat;
	}

	public String getAddEndLng() {
		return addEndLng;
	}

	public void setAddEndLng(String addEndLng) {
		this.addEndLng = addEndLng;
	}

	public String getAddMiddlePoint() {
		return addMiddlePoint;
	}

	public void setAddMiddlePoint(String addMiddlePoint) {
		this.addMiddlePoint = addMiddlePoint;
	}
}
