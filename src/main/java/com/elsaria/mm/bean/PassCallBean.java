/*
 * Holds a passenger name and phone as given to the constructor, read back through two getters.
 */
package com.elsaria.mm.bean;

public class PassCallBean {
	String passName;
	String passPhone;

	public PassCallBean(String passName, String passPhone) {
		this.passName = passName;
		this.passPhone = passPhone;
	}

	public String getPassName() {
		return passName;
	}

	public String getPassPhone() {
		return passPhone;
	}
}
