/*
 * Holds a message's ID, type, title and content as passed to the constructor; getters expose only
 * the title and content.
 */
package com.elsaria.mm.bean;

public class MessageBean {
	int msgID;
	int msgType;
	String msgTitle;
	String msgContent;

	public MessageBean(int msgID, int msgType, String msgTitle, String msgContent) {
		this.msgID = msgID;
		this.msgType = msgType;
		this.msgTitle = msgTitle;
		this.msgContent = msgContent;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}
}
