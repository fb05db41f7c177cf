package com.evsaria.u.model;

/**
 * One use of a membership card. An empty orderCode means the record has no order to open.
 */
public class VipConsumeInfo {

	private String orderCode;//订单号
	private String dataTime;//时间
	private String useMoney;//使用金额
	private String giftMoney;//使用赠送金额
	private String memberBalance;//卡内余额

	public String getOrderCode() {
		return orderCode;
	}

	public String getDataTime() {
		return dataTime;
	}

	public String getUseMoney() {
		return useMoney;
	}

	public String getGiftMoney() {
		return giftMoney;
	}

	public String getMemberBalance() {
		return memberBalance;
	}
}
