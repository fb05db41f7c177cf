package com.evsaria.u.model;

import java.io.Serializable;

public class Taste implements Serializable{

	private int dishCId;            //种类id
	private String dishCname;     //种类名
	public int getDishCId() {
		return dishCId;
	}
	/**
	 * The parameter is named dishId but sets the category id.
	 */
	public void setDishCId(int dishId) {
		dishCId = dishId;
	}
	public String getDishCname() {
		return dishCname;
	}
	public void setDishCname(String dishCname) {
		this.dishCname = dishCname;
	}                              
}
