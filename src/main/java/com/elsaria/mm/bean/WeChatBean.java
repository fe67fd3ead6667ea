/*
 * Holds seven text values passed to the constructor. Getters exist for partnerId, prepayId,
 * nonceStr, timeStamp and sign, while appId and packageValue are stored without one.
 */
package com.elsaria.mm.bean;

public class WeChatBean {
	String appId;
	String partnerId;
	String prepayId;
	String packageValue;
	String nonceStr;
	String timeStamp;
	String sign;

	public WeChatBean(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
		this.appId = appId;
		this.partnerId = partnerId;
		this.prepayId = prepayId;
		this.packageValue = packageValue;
		this.nonceStr = nonceStr;
		this.timeStamp = timeStamp;
		this.sign = sign;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getSign() {
		return sign;
	}
}
