/*
 * Serializable holder for one message bubble: box id, text, time, type, channel, sub-message code
 * and two public display flags. Getters and setters pair up field by field. The time and channel
 * setters take strings, parse them, and store 0 when parsing fails.
 */
package org.melvirex.core.entity;

import java.io.Serializable;

/**
 * 消息冒泡
 */
public class MessageInfo implements Serializable{
	private static final long serialVersionUID = -5366779138672839945L;
	String boxid = "";
	String message = "";
	long time = 0;
	/**
	 * Type and submsg start at -1 until a setter runs, while time and channel start at 0.
	 */
	int type = -1;
	int channel = 0;
	int submsg = -1;
	/**
	 * These boxed flags are public, have no accessors, and start as false.
	 */
	public Boolean isSelected = false;
	public Boolean isShowDelete = false;
	
	public String getBoxid() {
		return boxid;
	}
	public void setBoxid(String boxid) {
		this.boxid = boxid;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public long getTime() {
		return time;
	}
	/**
	 * A null or non-numeric string, such as "abc", throws inside parseLong, so time becomes 0;
	 * "1700" becomes 1700.
	 */
	public void setTime(String time) {
		try {
			this.time = Long.parseLong(time);
		} catch (Exception e) {
			this.time = 0;
		}
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getChannel() {
		return channel;
	}
	/**
	 * A value outside int range, such as "99999999999", or a non-numeric one like "x", makes
	 * channel 0.
	 */
	public void setChannel(String channel) {
		try {
			this.channel = Integer.parseInt(channel);
		} catch (Exception e) {
			this.channel = 0;
		}
	}
	
	public int getSubmsg() {
		return submsg;
	}
	public void setSubmsg(int submsg) {
		this.submsg = submsg;
	}
	@Override
	public String toString() {
		return "MessageInfo [boxid=" + boxid +", message=" + message + ", time=" + time + ", type=" + type + ", channel=" + channel + ", submsg=" + submsg + ", isSelected=" + isSelected + ", isShowDelete=" + isShowDelete + "]";
	}
}
