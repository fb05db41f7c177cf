/*
 * One row of the takeout order list, filled outside this class; state is the only field callers
 * can change, through setState.
 */
package com.evsaria.u.model;

/**
 * A row of the takeout order list.
 */
public class ItemOrderOut {

	private int foodId;//订单id
	private String ordercode;//订单号
	private String name;//店名
	/**
	 * Money and times are kept as text, not parsed here.
	 */
	private String consumptionMoney;//消费金额
	private String datatime;//下单时间
	private String dishName;//菜名
	private String contactMan;//联系人
	private String contactTel;//联系电话
	private String address;//送餐地址
	/**
	 * Only this field has a setter, so a shown row can reflect a new state without being rebuilt.
	 */
	private int state;//状态
	private int outDelivery;//1自取
	private int subState;
	private String restauranttel;//餐厅电话
	private int isSupportPay;//1支持在线支付
	private int restaurantId;

	public int getFoodId() {
		return foodId;
	}

	public String getOrdercode() {
		return ordercode;
	}

	public String getName() {
		return name;
	}

	public String getConsumptionMoney() {
		return consumptionMoney;
	}

	public String getDatatime() {
		return datatime;
	}

	public String getDishName() {
		return dishName;
	}

	public String getContactMan() {
		return contactMan;
	}

	public String getContactTel() {
		return contactTel;
	}

	public String getAddress() {
		return address;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getOutDelivery() {
		return outDelivery;
	}

	public int getSubState() {
		return subState;
	}

	public String getRestauranttel() {
		return restauranttel;
	}

	public int getIsSupportPay() {
		return isSupportPay;
	}

	public int getRestaurantId() {
		return restaurantId;
	}
}
