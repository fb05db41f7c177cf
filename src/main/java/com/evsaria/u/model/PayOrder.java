/*
 * Carries the data for paying one order: the order's id, kind, code and price, the member and
 * balances involved, the payment source and the amount the merchant receives. Values come in
 * either through the full constructor or through the no-argument constructor plus setters, and the
 * getters hand them back unchanged. Most amounts are strings, while payMoney is a float.
 */
package com.evsaria.u.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * member changes it and makes older serialized copies unreadable.
 */
public class PayOrder implements Serializable {
	private int orderId;// 订单ID
	private int orderType;// 订单种类
									// 1.下单状态 2.套餐 3.点菜 4.会员充值 5.店铺订座6.充值赠送的余额 7.外卖 8.外卖(在线支付)9.抢座
	private String orderCode;// 订单编号
	private String orderPrice;// 订单金额
	private String realityMoney;
	private int storeMemberId;// 店铺会员ID
	private String balance591;// 591余额
	private String balanceStore;// 店铺余额
	private int source;// 支付来源 1: APP支付 2:支付宝支付 3:微信支付
	private int immediatePay;
	private String giftMoney;//赠送的钱
	private int isSupportPay;//金额是否赠送
	/**
	 * The only amount held as a float, so it can be used in arithmetic directly, subject to float
	 * rounding.
	 */
	private float payMoney;//商户应收的钱

	public PayOrder() {
	}

	/**
	 * Parameter order differs from field order: giftMoney comes fifth, before realityMoney, and
	 * isSupportPay sits between immediatePay and payMoney, so positional calls must follow this
	 * signature rather than the field list.
	 */
	public PayOrder(int orderId, int orderType, String orderCode, String orderPrice, String giftMoney,String realityMoney, int storeMemberId, String balance591, String balanceStore, int source, int immediatePay, int isSupportPay, float payMoney) {
		super();
		this.orderId = orderId;
		this.orderType = orderType;
		this.orderCode = orderCode;
		this.orderPrice = orderPrice;
		this.realityMoney = realityMoney;
		System.out.print("realityMoney"+realityMoney);
		this.storeMemberId = storeMemberId;
		this.balance591 = balance591;
		this.balanceStore = balanceStore;
		this.source = source;
		this.immediatePay = immediatePay;
		 this.giftMoney=giftMoney;//赠送的钱
         this.isSupportPay=isSupportPay;//金额是否赠送
         this.payMoney=payMoney;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public int getStoreMemberId() {
		return storeMemberId;
	}

	public void setStoreMemberId(int storeMemberId) {
		this.storeMemberId = storeMemberId;
	}

	public String getBalance591() {
		return balance591;
	}

	public void setBalance591(String balance591) {
		this.balance591 = balance591;
	}

	public String getBalanceStore() {
		return balanceStore;
	}

	public void setBalanceStore(String balanceStore) {
		this.balanceStore = balanceStore;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getImmediatePay() {
		return immediatePay;
	}

	public void setImmediatePay(int immediatePay) {
		this.immediatePay = immediatePay;
	}

	public String getGiftMoney() {
		return giftMoney;
	}

	public void setGiftMoney(String giftMoney) {
		this.giftMoney = giftMoney;
	}

	public String getRealityMoney() {
		return realityMoney;
	}

	public void setRealityMoney(String realityMoney) {
		this.realityMoney = realityMoney;
	}

	public int getIsSupportPay() {
		return isSupportPay;
	}

	public void setIsSupportPay(int isSupportPay) {
		this.isSupportPay = isSupportPay;
	}

	public float getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(float payMoney) {
		this.payMoney = payMoney;
	}

}
