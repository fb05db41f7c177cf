package com.evsaria.u.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An order already placed at a table. Built by hand from the reply, not by JsonUtil.
 * dishlist starts as an empty list, never null, because callers add to it.
 */
public class successfulOrder implements Serializable {

	private String orderCode;//订单号
	private String addTime;//下单时间
	private String userName;//下单人
	private int memberId;//下单人id
	private List<Dish> dishlist = new ArrayList<Dish>();//已点的菜

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public List<Dish> getDishlist() {
		return dishlist;
	}
}
