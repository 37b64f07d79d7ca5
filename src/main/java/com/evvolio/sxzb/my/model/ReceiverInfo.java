/*
 * Holds one applicant row as strings, apart from an int position, filled through setters and read
 * through getters with no parsing or checks. String fields stay null until set.
 */
package com.evvolio.sxzb.my.model;

/**
 * An applicant of my work.
 */
public class ReceiverInfo {

	private String id;
	private String wid;
	private String rid;
	/**
	 * The accessors keep this spelling, getHeandimage and setHeandimage, so callers must use it
	 * too.
	 */
	private String heandimage;
	private String name;
	private String creattime;
	/**
	 * Kept as text and shown as received, with no number check.
	 */
	private String money;
	private String mobile;
	private String text;
	/**
	 * The only int field, so it reads 0 rather than null until set.
	 */
	private int position;
	private String from;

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

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getHeandimage() {
		return heandimage;
	}

	public void setHeandimage(String heandimage) {
		this.heandimage = heandimage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
