/*
 * Holds a passenger's lat and lng as text rather than numbers, plus name and phone, so any numeric
 * use of the coordinates needs parsing first.
 */
package com.elsaria.mm.bean;

public class RoutePassengerBean {
	String lat;
	String lng;
	String name;
	String phone;

	public RoutePassengerBean(String lat, String lng, String name, String phone) {
		this.lat = lat;
		this.lng = lng;
		this.name = name;
		this.phone = phone;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
