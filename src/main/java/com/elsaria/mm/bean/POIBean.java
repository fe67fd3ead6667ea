/*
 * Holds one place result: a title, a snippet, a dis text, an optional detail address and an AMap
 * LatLonPoint.
 */
package com.elsaria.mm.bean;

import com.amap.api.services.core.LatLonPoint;

public class POIBean {
	String title;
	String snippet;
	String dis;
	String detailAddress;
	LatLonPoint latLonPoint;

	/**
	 * Passes the four shared values to the shorter constructor and then adds the detail address;
	 * the four-argument form leaves detailAddress null.
	 */
	public POIBean(String title, String snippet, String dis, String detailAddress, LatLonPoint latLonPoint) {
		this(title, snippet, dis, latLonPoint);
		this.detailAddress = detailAddress;
	}

	public POIBean(String title, String snippet, String dis, LatLonPoint latLonPoint) {
		this.title = title;
		this.snippet = snippet;
		this.dis = dis;
		this.latLonPoint = latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getDis() {
		return dis;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
