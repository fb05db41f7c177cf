package com.evsaria.u.model;

/**
 * One credit (挂单) record.
 */
public class CreditRecordInfo {

	private String dataTime;//时间
	private String money;//金额
	private String restaurantName;//餐厅名

	public String getDataTime() {
		return dataTime;
	}

	public String getMoney() {
		return money;
	}

	public String getRestaurantName() {
		return restaurantName;
	}
}
