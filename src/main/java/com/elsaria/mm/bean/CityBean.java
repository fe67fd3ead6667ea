/*
 * Holds one city record with id, name, level and upid; getters exist only for id and name.
 */
package com.elsaria.mm.bean;

public class CityBean {
	int id;
	String name;
	int level;
	int upid;

	public CityBean(int id, String name, int level, int upid) {
		this.id = id;
		this.name = name;
		this.level = level;
		this.upid = upid;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
