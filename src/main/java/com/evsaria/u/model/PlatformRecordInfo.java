package com.evsaria.u.model;

/**
 * One record of the 591 wallet. type 1 is income, any other value an expense.
 */
public class PlatformRecordInfo {

	private String dataTime;//时间
	private String remark;//备注
	private int type;//1收入
	private String patternMoney;//金额
	private String restaurantName;//餐厅名
	private String orderCode;//订单号

	public String getDataTime() {
		return dataTime;
	}

	public String getRemark() {
		return remark;
	}

	public int getType() {
		return type;
	}

	public String getPatternMoney() {
		return patternMoney;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public String getOrderCode() {
		return orderCode;
	}
}
