package com.evsaria.u.model;

import java.util.List;

/**
 * The credit records reply: the restaurants with records, the total and one page of records.
 */
public class TotalCreditRecordInfo {

	private List<Restaurant> restaurantList;//有挂单的餐厅
	private String totalMoney;//合计
	private List<CreditRecordInfo> extendMInfo;//挂单记录

	public List<Restaurant> getRestaurantList() {
		return restaurantList;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public List<CreditRecordInfo> getExtendMInfo() {
		return extendMInfo;
	}
}
