package com.evsaria.u.model;

import java.util.List;

/**
 * Detail of a reservation (reply of requestOrderDetail type 1). reserveMoney is boxed and may be
 * null when nothing was prepaid.
 */
public class OrderReserve {

	private int restaurantId;
	private String restaurantName;
	private List<Taste> dishClass;//菜式种类
	private List<ReserveDish> reserveDish;//预订的菜
	private Double reserveMoney;//已预付
	private String totalMoney;//总计
	private String resmoney;//会员卡余额
	private String moneyss;//591余额
	private String giftMoney;//赠送金额
	private int memberId;//会员卡id

	public int getRestaurantId() {
		return restaurantId;
	}

	public String getRestaurantName() {
		return restaurantName;
	}

	public List<Taste> getDishClass() {
		return dishClass;
	}

	public List<ReserveDish> getReserveDish() {
		return reserveDish;
	}

	public Double getReserveMoney() {
		return reserveMoney;
	}

	public void setReserveMoney(Double reserveMoney) {
		this.reserveMoney = reserveMoney;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public String getResmoney() {
		return resmoney;
	}

	public void setResmoney(String resmoney) {
		this.resmoney = resmoney;
	}

	public String getMoneyss() {
		return moneyss;
	}

	public void setMoneyss(String moneyss) {
		this.moneyss = moneyss;
	}

	public String getGiftMoney() {
		return giftMoney;
	}

	public int getMemberId() {
		return memberId;
	}
}
