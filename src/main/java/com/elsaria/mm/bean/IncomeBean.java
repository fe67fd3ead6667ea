/*
 * Holds the date, time and price of one income entry, each as the text passed in, with getters and
 * no setters.
 */
package com.elsaria.mm.bean;

public class IncomeBean {
	String incomeDate;
	String incomeTime;
	String incomePrice;

	public IncomeBean(String incomeDate, String incomeTime, String incomePrice) {
		this.incomeDate = incomeDate;
		this.incomeTime = incomeTime;
		this.incomePrice = incomePrice;
	}

	public String getIncomeDate() {
		return incomeDate;
	}

	public String getIncomeTime() {
		return incomeTime;
	}

	public String getIncomePrice() {
		return incomePrice;
	}
}
