/*
 * Holds one row of a work list as strings, filled through setters and read through getters. The
 * class does no parsing and no checks, so every field stays null until it is set.
 */
package com.evvolio.sxzb.my.model;

/**
 * A row of my published or my received works.
 */
public class MyIssueInfo {

	private String id;
	private String wid;
	private String uid;
	private String headimg;
	private String uname;
	/**
	 * Kept as text, so it is shown exactly as received and never parsed as a date.
	 */
	private String creattime;
	/**
	 * Kept as text, so an amount is shown exactly as received, with no rounding and no number
	 * check.
	 */
	private String money;
	private String address;
	private String title;
	private String style;
	private String adminverify;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getAdminverify() {
		return adminverify;
	}

	public void setAdminverify(String adminverify) {
		this.adminverify = adminverify;
	}
}
