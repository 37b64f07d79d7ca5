/*
 * Holds one category as strings for id, name, picture URL and count, plus the selected flag the
 * drop-down adapter reads to highlight it; being Serializable lets it travel in an Intent or
 * Bundle.
 */
package com.evvolio.sxzb.head.model;

import java.io.Serializable;

/**
 * A category of works.
 */
public class ClassifyInfo implements Serializable {

	private String cid;
	private String cname;
	private String cimage;
	private String cnum;
	private boolean selected;

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCimage() {
		return cimage;
	}

	public void setCimage(String cimage) {
		this.cimage = cimage;
	}

	public void setCnum(String cnum) {
		this.cnum = cnum;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
