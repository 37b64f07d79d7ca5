/*
 * Holds one notice as plain strings with getters and setters and no checks. Being Serializable, it
 * can be put into an Intent or Bundle extra.
 */
package com.evvolio.sxzb.message;

import java.io.Serializable;

/**
 * A push notice, one row of the local NoticeTable.
 */
public class NoticeInfo implements Serializable {

	/**
	 * Empty until the row is read back from the database. PushReceiver reads it only after the
	 * insert.
	 */
	private String nid;
	/**
	 * The uid stored for the logged-in user when the notice arrived, or the empty string when none
	 * was stored.
	 */
	private String uid;
	private String name;
	private String title;
	private String discription;
	private String time;
	private String headimage;
	/**
	 * PushReceiver stores new notices with "0" and reads back by uid together with "0".
	 */
	private String read;

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDiscription() {
		return discription;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}
}
