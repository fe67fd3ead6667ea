/*
 * Holds one user address: a title, an AMap LatLng, a city, a place, a detail text, an edit flag
 * and a numeric ID. Every value comes from the constructor, and the edit flag is the only one with
 * a setter, so it alone can change through the public methods.
 */
package com.elsaria.mm.bean;

import com.amap.api.maps.model.LatLng;

public class AddressUserBean {
	String title;
	LatLng location;
	String city;
	String place;
	String detailAdd;
	boolean edit;
	int addressID;

	public AddressUserBean(String title, LatLng location, String city, String place, String detailAdd, boolean edit, int addressID) {
		this.title = title;
		this.location = location;
		this.city = city;
		this.place = place;
		this.detailAdd = detailAdd;
		this.edit = edit;
		this.addressID = addressID;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getCity() {
		return city;
	}

	public String getPlace() {
		return place;
	}

	public String getDetailAdd() {
		return detailAdd;
	}

	public boolean isEdit() {
		return edit;
	}

	public int getAddressID() {
		return addressID;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
