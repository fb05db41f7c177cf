/*
 * Serializable order record whose fields cover both ordinary orders and bills, as their comments
 * note. The constructor is private, so instances can only be made from inside the class or by
 * reflection. The order number can arrive in either of two fields, ordercode or orderCode, and
 * getOrderCode merges them. Every other member is a plain getter or setter with no checks.
 */
package com.evsaria.u.model;

import java.io.Serializable;

/**
 * 订单类
 */
public class ItemOrderODish implements Serializable{

    private int foodId;				//店铺ID
	
	private String ordercode;		//订单编号
	
	private int state;  			//状态，0：未确认，1：待付款，2：已关闭，3：已付款，4：已就餐，5：退款
	
	/**
	 * Both flags are 0 when never set, which for isSupportPay reads as supported and for isPayment
	 * as not yet paid.
	 */
	private int isSupportPay;		//是否支持pOS机支付，0：支持
	private int isPayment;			//用户是否已支付，0：代表还得用餐支付，1：代表已经支付
	
	private String datatime;     	//订单时间，注：1.数据库里的精确到毫秒的。2.当用店家感应付款时，此时间实际为确定时间(针对state字段为1时)
	
	private String totalprice;		//订单金额
	
	private String clearingMoney;	//最终金额
	
	private String moneyss;			//订单赠送金额
	private String resmoney;		//订单获赠金额
	private String consumptionMoney;//订单消费金额，注：用于当为账单时
	
	private String orderCode;		//订单编号，注：用于当为账单时
	
	/**
	 * Unlike the string amounts above, this is a float, so it carries binary rounding.
	 */
	private float payMoney;
	
	/**
	 * 0 is also the default, so an order whose flag was never set reads as not confirmed.
	 */
	private int outConfirm;			//该订单确认点餐接口是否已确认，注：1是，0否,注：当为不买单点餐时，此字段有变。如为0表示正在请求点餐尚未返回成功，如为1表示已请求点餐成功
	
	private int restaurantId;		//餐厅ID，注：用于当为账单时
	
	private String giftMoney;		//红包金额，注：用于当为账单时
	
	private int memberId;//用户ID，注：用于当红包情况下
	
	private String name;
	private String pic;
	private String dishName;
	private String tableId;			//台位名称
	
	private ItemOrderODish(){
		
	}
	
	

	public int getFoodId() {
		return foodId;
	}



	public void setFoodId(int foodId) {
		this.foodId = foodId;
	}



	/**
	 * Prefers orderCode and falls back to ordercode. With orderCode null and ordercode "A1" it
	 * returns "A1"; when both are set, ordercode is ignored.
	 */
	public String getOrderCode() {
		return orderCode!=null?orderCode:ordercode;
	}



	/**
	 * Writes orderCode, the field getOrderCode prefers, so getOrderCode returns this value.
	 */
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}



	/**
	 * Writes the fallback field, which getOrderCode returns only while orderCode is null.
	 */
	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}



	/**
	 * Returns the raw code; callers compare it against the numbers listed on the field.
	 */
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



	public String getTotalprice() {
		return totalprice;
	}


	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}



	public String getClearingMoney() {
		return clearingMoney;
	}



	public void setClearingMoney(String clearingMoney) {
		this.clearingMoney = clearingMoney;
	}



	public String getDishName() {
		return dishName;
	}



	public void setDishName(String dishName) {
		this.dishName = dishName;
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



	public String getTableId() {
		return tableId;
	}



	public void setTableId(String tableId) {
		this.tableId = tableId;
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



	public int getIsPayment() {
		return isPayment;
	}



	public void setIsPayment(int isPayment) {
		this.isPayment = isPayment;
	}



	public int getOutConfirm() {
		return outConfirm;
	}



	public void setOutConfirm(int outConfirm) {
		this.outConfirm = outConfirm;
	}



	public String getConsumptionMoney() {
		return consumptionMoney;
	}



	public void setConsumptionMoney(String consumptionMoney) {
		this.consumptionMoney = consumptionMoney;
	}



	/**
	 * Returns ordercode alone, without looking at orderCode, so it can differ from getOrderCode.
	 */
	public String getOrdercode() {
		return ordercode;
	}
	
	public float getPayMoney() {
		return payMoney;
	}



	public void setPayMoney(float payMoney) {
		this.payMoney = payMoney;
	}


	
}
