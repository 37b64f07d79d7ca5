/*
 * Holds one time filter as id, name and count strings plus a selected flag, which
 * PopWinSecListAdapter reads to colour its row.
 */
package com.evvolio.sxzb.head.model;

import java.io.Serializable;

/**
 * A time filter of the category list.
 */
public class TimeInfo implements Serializable {

	private String tid;
	private String tname;
	private String tunm;
	/**
	 * Starts false, so no row is lit until a caller sets one.
	 */
	private boolean selected;

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public void setTunm(String tunm) {
		this.tunm = tunm;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
