package com.evsaria.u.model;

/**
 * A membership card. contactId is the card's row id.
 */
public class VipInfo {

	private int contactId;//会员卡id
	private String supplierName;//商家
	private String levelName;//等级
	private double memberBalance;//余额
	private double giftMoney;//赠送金额
	private double memberIntegral;//积分
	private String userName;//姓名
	private String tel;//电话
	private String card;//卡号
	private int supplierId;//商家id

	public int getContactId() {
		return contactId;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public String getLevelName() {
		return levelName;
	}

	public double getMemberBalance() {
		return memberBalance;
	}

	public double getGiftMoney() {
		return giftMoney;
	}

	public double getMemberIntegral() {
		return memberIntegral;
	}

	public String getUserName() {
		return userName;
	}

	public String getTel() {
		return tel;
	}

	public String getCard() {
		return card;
	}

	public int getSupplierId() {
		return supplierId;
	}
}
