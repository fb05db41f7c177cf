/*
 * Serializable reservation order record. It holds shop and restaurant ids, the order number, a
 * status code, order and dining times, the party size as a string, and the shop's name, picture
 * and phone. The constructor is private, so instances can only be made inside the class or by
 * reflection; all other members are plain getters and setters.
 */
package com.evsaria.u.model;

import java.io.Serializable;

public class ItemOrderReserve implements Serializable{
	
	private int foodId;				//店铺ID
	
	private String ordercode;		//订单编号
	
	private int state;  			//状态，0：未确认，1：待付款，2：已关闭，3：已付款，4：已就餐，5：退款
	
	/**
	 * 0 means supported, so a value never set reads as supported.
	 */
	private int isSupportPay;		//是否支持pOS机支付，0：支持
	
	private String datatime;     	//订单时间
	
	/**
	 * The field name starts with a capital letter; setTimetoshop assigns it without this because
	 * its parameter differs only in case.
	 */
	private String Timetoshop;		//用餐时间
	
	private String bookNum;			//就餐数量
	
	private int restaurantId;		//餐厅ID，注：用于当为账单时
	
	private String name;
	private String pic;
	private String restauranttel;
	
	private ItemOrderReserve(){
		
	}

	public int getFoodId() {
		return foodId;
	}

	public void setFoodId(int foodId) {
		this.foodId = foodId;
	}

	public String getOrdercode() {
		return ordercode;
	}

	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDatatime() {
		return datatime;
	}

	public void setDatatime(String datatime) {
		this.datatime = datatime;
	}

	public String getTimetoshop() {
		return Timetoshop;
	}

	public void setTimetoshop(String timetoshop) {
		Timetoshop = timetoshop;
	}

	public String getBookNum() {
		return bookNum;
	}

	public void setBookNum(String bookNum) {
		this.bookNum = bookNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getRestauranttel() {
		return restauranttel;
	}

	public void setRestauranttel(String restauranttel) {
		this.restauranttel = restauranttel;
	}
	

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}
	
	public int getIsSupportPay() {
		return isSupportPay;
	}

	public void setIsSupportPay(int isSupportPay) {
		this.isSupportPay = isSupportPay;
	}
	
}
