package com.evsaria.u.model;

import java.io.Serializable;

/**
 * What the user fills in to reserve a table or order takeout. Built on the client, never parsed.
 */
public class CommitInfo implements Serializable {

	private Restaurant restaurant;//餐厅
	private Contact contact;//联系人
	private String arriveTime;//到店时间
	private int personCount;//人数
	private String remark;//备注
	private int deskTypeId;//桌型

	public Restaurant getRestaurant() {
		return restaurant;
	}

	public void setRestaurant(Restaurant restaurant) {
		this.restaurant = restaurant;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public int getPersonCount() {
		return personCount;
	}

	public void setPersonCount(int personCount) {
		this.personCount = personCount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getDeskTypeId() {
		return deskTypeId;
	}

	public void setDeskTypeId(int deskTypeId) {
		this.deskTypeId = deskTypeId;
	}
}
