/*
 * Carries one work as a Serializable bean of plain getters and setters: who posted it and when,
 * city, title, type, money, time left, the contact details and its pictures. ReleaseTaskAty reads
 * it from the orderinfo extra to fill its form and sends oid back as wid when the edit is
 * submitted.
 */
package com.evvolio.sxzb.head.model;

import com.evvolio.sxzb.my.setting.model.ImageItem;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A work (task): a row of the lists, and the fields of one work for editing.
 */
public class OrderInfo implements Serializable {

	/**
	 * Sent as wid by ReleaseTaskAty, which marks a submit as an edit of this work.
	 */
	private String oid;
	private String uid;
	private String username;
	private String userimage;
	private String issuetime;
	private String city;
	private String title;
	private String type;
	/**
	 * Kept as the text typed, never parsed here.
	 */
	private String money;
	private String leftday;
	private String lefthour;
	/**
	 * Both start as empty lists, so their getters return null only after a setter is given null.
	 */
	private List<String> collection = new ArrayList<String>();
	private List<String> get = new ArrayList<String>();
	private String description;
	private String finishtime;
	private String deadtime;
	private String contactname;
	private String contactmobile;
	private String contactplace;
	/**
	 * Spelled so; ReleaseTaskAty shows it in release_task_address and submits it as place, while
	 * contactplace goes out as address, so a round trip keeps each value in its own box.
	 */
	private String contctaddress;
	/**
	 * The work's pictures; ReleaseTaskAty copies them into its own list and uploads only the
	 * entries whose type is local.
	 */
	private List<ImageItem> list = new ArrayList<ImageItem>();

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserimage() {
		return userimage;
	}

	public void setUserimage(String userimage) {
		this.userimage = userimage;
	}

	public String getIssuetime() {
		return issuetime;
	}

	public void setIssuetime(String issuetime) {
		this.issuetime = issuetime;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getLeftday() {
		return leftday;
	}

	public void setLeftday(String leftday) {
		this.leftday = leftday;
	}

	public String getLefthour() {
		return lefthour;
	}

	public void setLefthour(String lefthour) {
		this.lefthour = lefthour;
	}

	public List<String> getCollection() {
		return collection;
	}

	public void setCollection(List<String> collection) {
		this.collection = collection;
	}

	public List<String> getGet() {
		return get;
	}

	public void setGet(List<String> get) {
		this.get = get;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}

	public String getDeadtime() {
		return deadtime;
	}

	public void setDeadtime(String deadtime) {
		this.deadtime = deadtime;
	}

	public String getContactname() {
		return contactname;
	}

	public void setContactname(String contactname) {
		this.contactname = contactname;
	}

	public String getContactmobile() {
		return contactmobile;
	}

	public void setContactmobile(String contactmobile) {
		this.contactmobile = contactmobile;
	}

	public String getContactplace() {
		return contactplace;
	}

	public void setContactplace(String contactplace) {
		this.contactplace = contactplace;
	}

	public String getContctaddress() {
		return contctaddress;
	}

	public void setContctaddress(String contctaddress) {
		this.contctaddress = contctaddress;
	}

	public List<ImageItem> getList() {
		// Returns the live list, not a copy, so changes made through it land in this object.
		return list;
	}

	public void setList(List<ImageItem> list) {
		this.list = list;
	}
}
