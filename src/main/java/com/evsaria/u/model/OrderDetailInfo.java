/*
 * Serializable order detail as shown on a bill. It holds the contact phone and address, the
 * reserved dishes, order number, times, restaurant name and id, and the payment split into amounts
 * by method, each label field next to the amount it names. It declares no constructor, so Java
 * supplies a public no-argument one, and every member is a plain getter or setter with no checks.
 * Amounts are mostly double, but weixinPayMoney is a float and totalprice a string, so sums across
 * them need conversion first.
 */
package com.evsaria.u.model;

import java.io.Serializable;
import java.util.List;

public class OrderDetailInfo implements Serializable {
	private String dinnerTel;      //联系电话
	private String address;        //地址
	/**
	 * No initializer, so this list and dishClass stay null until set; code that loops over them
	 * must check.
	 */
	private List<ReserveDish> dish;   //就餐预定菜品信息列表

	private String orderCode;    //订单编号
	private String createTime;    //下单时间
	private String useEndTime;    //支付时间
	private String restaurantName;    //店铺名称
	/**
	 * Double amounts carry binary rounding: 0.1 plus 0.2 gives 0.30000000000000004, so round or
	 * format before showing or comparing.
	 */
	private double consumptionMoney;//消费额
	private double preferentialMoney;//消费优惠额
	/**
	 * The field starts with a capital letter; setClearingMoney assigns it without this because its
	 * parameter differs only in case.
	 */
	private double ClearingMoney;    //最终支付额
	private double clearCardMoney;    //会员折扣额
	private double clearBalance;    //会员余额
	/**
	 * clearBalanceName and the other name fields are plain strings, paired with an amount by name
	 * only; nothing here links or checks them.
	 */
	private String clearBalanceName;//余额名字
	private double clearCash;    //现金额
	/**
	 * Widening this float to double keeps its error: 0.1f becomes 0.10000000149011612 when added
	 * to the double amounts.
	 */
	private float weixinPayMoney;//微信支付金额
	private String weixinPayName;//微信支付名称
	private double freeOrderMoney;    //免单金额
	private String memberMoneyName;//会员卡名字
	private double memberMoney;//会员卡消费额
	private String aliPayMoneyName;//支付支出名字
	private double aliPayMoney;//支付支出消费额
	private double memberBalance;//会员卡余额
	private String memberBalanceName;//会员卡余额名字
	private double couponMoney;   //代金券金额
	private double putUpMoney;    //礼金金额
	/**
	 * Stays 0 when never set, which callers cannot tell apart from an id of 0.
	 */
	private int memberId;   //会员ID
	private List<Taste> dishClass;    // 开台菜品列表
	private int restaurantId;
	/**
	 * A string, unlike the double amounts, so it must be parsed before any arithmetic with them.
	 */
	private String totalprice;
	
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getUseEndTime() {
		return useEndTime;
	}

	public void setUseEndTime(String useEndTime) {
		this.useEndTime = useEndTime;
	}

	public double getConsumptionMoney() {
		return consumptionMoney;
	}

	public void setConsumptionMoney(double consumptionMoney) {
		this.consumptionMoney = consumptionMoney;
	}

	public double getPreferentialMoney() {
		return preferentialMoney;
	}

	public void setPreferentialMoney(double preferentialMoney) {
		this.preferentialMoney = preferentialMoney;
	}

	public double getClearingMoney() {
		return ClearingMoney;
	}

	public void setClearingMoney(double clearingMoney) {
		ClearingMoney = clearingMoney;
	}

	public double getClearCardMoney() {
		return clearCardMoney;
	}

	public void setClearCardMoney(double clearCardMoney) {
		this.clearCardMoney = clearCardMoney;
	}

	public double getClearBalance() {
		return clearBalance;
	}

	public void setClearBalance(double clearBalance) {
		this.clearBalance = clearBalance;
	}

	public String getClearBalanceName() {
		return clearBalanceName;
	}

	public void setClearBalanceName(String clearBalanceName) {
		this.clearBalanceName = clearBalanceName;
	}

	public double getClearCash() {
		return clearCash;
	}

	public void setClearCash(double clearCash) {
		this.clearCash = clearCash;
	}

	public double getFreeOrderMoney() {
		return freeOrderMoney;
	}

	public void setFreeOrderMoney(double freeOrderMoney) {
		this.freeOrderMoney = freeOrderMoney;
	}

	public double getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(double couponMoney) {
		this.couponMoney = couponMoney;
	}

	public double getPutUpMoney() {
		return putUpMoney;
	}

	public void setPutUpMoney(double putUpMoney) {
		this.putUpMoney = putUpMoney;
	}

	public String getMemberMoneyName() {
		return memberMoneyName;
	}

	public void setMemberMoneyName(String memberMoneyName) {
		this.memberMoneyName = memberMoneyName;
	}

	public double getMemberMoney() {
		return memberMoney;
	}

	public void setMemberMoney(double memberMoney) {
		this.memberMoney = memberMoney;
	}

	public String getAliPayMoneyName() {
		return aliPayMoneyName;
	}

	public void setAliPayMoneyName(String aliPayMoneyName) {
		this.aliPayMoneyName = aliPayMoneyName;
	}

	public double getAliPayMoney() {
		return aliPayMoney;
	}

	public void setAliPayMoney(double aliPayMoney) {
		this.aliPayMoney = aliPayMoney;
	}

	public String getDinnerTel() {
		return dinnerTel;
	}

	public void setDinnerTel(String dinnerTel) {
		this.dinnerTel = dinnerTel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this object.
	 */
	public List<ReserveDish> getDish() {
		return dish;
	}

	public void setDish(List<ReserveDish> dish) {
		this.dish = dish;
	}

	public String getMemberBalanceName() {
		return memberBalanceName;
	}

	public void setMemberBalanceName(String memberBalanceName) {
		this.memberBalanceName = memberBalanceName;
	}

	public double getMemberBalance() {
		return memberBalance;
	}

	public void setMemberBalance(double memberBalance) {
		this.memberBalance = memberBalance;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	/**
	 * Same as getDish: the live list, or null if never set.
	 */
	public List<Taste> getDishClass() {
		return dishClass;
	}

	public void setDishClass(List<Taste> dishClass) {
		this.dishClass = dishClass;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public float getWeixinPayMoney() {
		return weixinPayMoney;
	}

	public void setWeixinPayMoney(float weixinPayMoney) {
		this.weixinPayMoney = weixinPayMoney;
	}

	public String getWeixinPayName() {
		return weixinPayName;
	}

	public void setWeixinPayName(String weixinPayName) {
		this.weixinPayName = weixinPayName;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	
	

}
