/*
 * Holds one record as ten String fields with plain setters and getters. Nothing is parsed or
 * checked, so money and time stay in whatever text form the caller set, and each field is null
 * until it is set. Because it implements Serializable, a whole record can be written out as one
 * object, for example as an Intent extra.
 */
package com.evvolio.sxzb.my.model;

import java.io.Serializable;

/**
 * A pay record.
 */
public class TransRecordInfo implements Serializable {

	private String pid;
	private String wid;
	/**
	 * Kept as text, so any numeric use must parse it, and a null or malformed value is not caught
	 * here.
	 */
	private String money;
	private String order_no;
	private String channel;
	private String time;
	private String type;
	private String name;
	private String headimage;
	private String tid;

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
