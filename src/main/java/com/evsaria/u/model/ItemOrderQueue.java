package com.evsaria.u.model;

/**
 * A row of the queue order list. arrId is the queue number shown; cyArrangingId is the row id
 * sent back to cancel.
 */
public class ItemOrderQueue {

	private String name;//店名
	private String number;//人数
	private String arrId;//排队号
	private int waitingnum;//前面等待桌数
	private String time;//取号时间
	private int state;//状态
	private int restaurantId;
	private int cyArrangingId;//排队记录id

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getArrId() {
		return arrId;
	}

	public int getWaitingnum() {
		return waitingnum;
	}

	public String getTime() {
		return time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public int getCyArrangingId() {
		return cyArrangingId;
	}
}
