package com.evsaria.u.model;

import java.io.Serializable;

/**
 * A dish of a reservation or of an order detail. num is a String because it goes to setText.
 */
public class ReserveDish implements Serializable {

	private String dishName;//菜名
	private String tastes;//口味
	private String price;//价格
	private String num;//份数

	public String getDishName() {
		return dishName;
	}

	public String getTastes() {
		return tastes;
	}

	public String getPrice() {
		return price;
	}

	public String getNum() {
		return num;
	}
}
