package com.evsaria.u.model;

import java.util.List;

/**
 * A saved menu. foodId is the menu id; restaurantid is numeric text. allPrice, datatime and
 * dishNames are shown in the menu list row.
 */
public class ItemMenu {

	private String foodId;//菜单id
	private String restaurantid;//餐厅id
	private String restaurantname;//餐厅名
	private List<Taste> dishClass;//菜式种类
	private String isSelfService;
	private List<Dish> menu;//菜单中的菜
	private String dishNames;//菜名
	private String allPrice;//总价
	private String datatime;//保存时间

	public String getFoodId() {
		return foodId;
	}

	public String getRestaurantid() {
		return restaurantid;
	}

	public String getRestaurantname() {
		return restaurantname;
	}

	public List<Taste> getDishClass() {
		return dishClass;
	}

	public String getIsSelfService() {
		return isSelfService;
	}

	public List<Dish> getMenu() {
		return menu;
	}

	public String getDishNames() {
		return dishNames;
	}

	public String getAllPrice() {
		return allPrice;
	}

	public String getDatatime() {
		return datatime;
	}
}
