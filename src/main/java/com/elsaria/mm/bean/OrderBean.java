/*
 * Holds one order row whose fields are filled by one of three constructors, each covering a
 * different subset. Fields a constructor does not take keep Java defaults: null for strings and 0
 * for newState. Each accessor reads or replaces a single field, and toString prints only
 * orderTitle, orderWay, orderSj, orderRs and orderJg.
 */
package com.elsaria.mm.bean;

public class OrderBean {
	int orderID;
	String orderTitle;
	String orderWay;
	String orderSj;
	String orderRs;
	String orderJg;
	String suns;
	String takesuns;
	String finishsuns;
	String guanlian_id;
	/**
	 * Only the ten-argument constructor sets this, so objects built with either of the other two
	 * report 0 until setNewState is called.
	 */
	int newState;

	public OrderBean(int oid, String title, String way, String sj, String rs,
					 String suns, String takesuns, String finishsuns, String guanlian_id, int newState){
		this.orderID = oid;
		this.orderTitle = title;
		this.orderWay = way;
		this.orderSj = sj;
		this.orderRs = rs;
		this.suns = suns;
		this.takesuns = takesuns;
		this.finishsuns = finishsuns;
		this.guanlian_id = guanlian_id;
		this.newState = newState;
	}

	public int getNewState() {
		return newState;
	}

	public void setNewState(int newState) {
		this.newState = newState;
	}

	/**
	 * Unlike the other constructors, this one sets orderJg and leaves suns, takesuns, finishsuns
	 * and guanlian_id null.
	 */
	public OrderBean(int oid, String title, String way, String sj, String rs, String jg){
		this.orderID = oid;
		this.orderTitle = title;
		this.orderWay = way;
		this.orderSj = sj;
		this.orderRs = rs;
		this.orderJg = jg;
	}

	/**
	 * Same as the ten-argument form minus newState, which stays 0; the assignment order differs
	 * from the parameter list, but each field still receives its matching argument.
	 */
	public OrderBean(int orderID, String orderTitle, String orderWay, String orderSj, String orderRs, String suns, String takesuns, String finishsuns, String guanlian_id) {
		this.orderID = orderID;
		this.orderTitle = orderTitle;
		this.orderWay = orderWay;
		this.orderRs = orderRs;
		this.orderSj = orderSj;
		this.suns = suns;
		this.takesuns = takesuns;
		this.finishsuns = finishsuns;
		this.guanlian_id = guanlian_id;
	}

	public String getGuanlian_id() {
		return guanlian_id;
	}

	public void setGuanlian_id(String guanlian_id) {
		this.guanlian_id = guanlian_id;
	}

	public String getSuns() {
		return suns;
	}

	public void setSuns(String suns) {
		this.suns = suns;
	}

	public String getTakesuns() {
		return takesuns;
	}

	public void setTakesuns(String takesuns) {
		this.takesuns = takesuns;
	}

	public String getFinishsuns() {
		return finishsuns;
	}

	public void setFinishsuns(String finishsuns) {
		this.finishsuns = finishsuns;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public String getOrderWay() {
		return orderWay;
	}

	public void setOrderWay(String orderWay) {
		this.orderWay = orderWay;
	}

	public String getOrderSj() {
		return orderSj;
	}

	public void setOrderSj(String orderSj) {
		this.orderSj = orderSj;
	}

	public String getOrderRs() {
		return orderRs;
	}

	public void setOrderRs(String orderRs) {
		this.orderRs = orderRs;
	}

	public String getOrderJg() {
		return orderJg;
	}

	public void setOrderJg(String orderJg) {
		this.orderJg = orderJg;
	}

	/**
	 * orderID, the three suns fields, guanlian_id and newState are not printed, so two different
	 * orders with equal text fields log identically.
	 */
	@Override
	public String toString() {
		return "OrderBean{" +
				"orderTitle='" + orderTitle + '\'' +
				", orderWay='" + orderWay + '\'' +
				", orderSj='" + orderSj + '\'' +
				", orderRs='" + orderRs + '\'' +
				", orderJg='" + orderJg + '\'' +
				'}';
	}
}
