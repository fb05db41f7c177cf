package com.evsaria.u.model;

/**
 * The queue ticket shown on the queue screen. arrId is the row id sent back as rowId; number is
 * the queue number shown.
 */
public class QueueInfo {

	private int arrId;//排队记录id
	private String tradeName;//店名
	private String name;//姓名
	private String phone;//电话
	private String peoplenumber;//人数
	private String number;//排队号
	private int count;//等待桌数

	public int getArrId() {
		return arrId;
	}

	public String getTradeName() {
		return tradeName;
	}

	public void setTradeName(String tradeName) {
		this.tradeName = tradeName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPeoplenumber() {
		return peoplenumber;
	}

	public String getNumber() {
		return number;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
