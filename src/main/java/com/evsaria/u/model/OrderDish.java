/*
 * Holds one dish line of an order as a plain serializable bean: a food id, the order code it
 * belongs to, its state and several amounts, each read and written only through its own getter and
 * setter with no checks or conversions. Amounts are kept as strings, so any arithmetic is left to
 * callers that parse them.
 */
package com.evsaria.u.model;

import java.io.Serializable;

//订单实体类二
public class OrderDish implements Serializable{
	
	/**
	 * Fixed at 1 so serialized copies stay readable after edits to this class, as long as the
	 * field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int foodId;								//菜ID
	private String orderCode;
	private int state;          //0 在购物车   1下单完成      订单状态  1.已接单   2.已送达   3.已完成   4.已评论   5.已退单
	/**
	 * Like the other amounts here this is text, not a number; a value never set is null rather
	 * than zero.
	 */
	private String totalprice; 
	private int memberId;							//店家会员ID
	private String moneyss;				//为有专享价的商品单独存储的金额
	private String resmoney;
	private String giftMoney;                                                                     //赠送的钱
    private int isSupportPay;                                                                 //金额是否赠送
    private String clearingMoney;                                                               //结算金额  下单时多出金额的保存
	
	public String getClearingMoney() {
		return clearingMoney;
	}

	public void setClearingMoney(String clearingMoney) {
		this.clearingMoney = clearingMoney;
	}

	public int getFoodId() {
		return foodId;
	}
	
	public void setFoodId(int foodId) {
		this.foodId = foodId;
	}
	
	public String getOrderCode() {
		return orderCode;
	}
	
	public void setOrderCode(String ordercode) {
		orderCode = ordercode;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public String getTotalprice() {
		return totalprice;
	}
	
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	
	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getMoneyss() {
		return moneyss;
	}

	public void setMoneyss(String moneyss) {
		this.moneyss = moneyss;
	}

	public String getResmoney() {
		return resmoney;
	}

	public void setResmoney(String resmoney) {
		this.resmoney = resmoney;
	}

    public String getGiftMoney() {
        return giftMoney;
    }

    public void setGiftMoney(String giftMoney) {
        this.giftMoney = giftMoney;
    }

    public int getIsSupportPay() {
        return isSupportPay;
    }

    public void setIsSupportPay(int isSupportPay) {
        this.isSupportPay = isSupportPay;
    }
	
}
