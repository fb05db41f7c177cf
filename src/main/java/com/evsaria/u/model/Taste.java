/*
 * Serializable bean holding an integer id and a name, read and written only through plain getters
 * and setters with no checks.
 */
package com.evsaria.u.model;

import java.io.Serializable;

public class Taste implements Serializable{

	private int dishCId;            //种类id
	private String dishCname;     //种类名
	public int getDishCId() {
		return dishCId;
	}
	public void setDishCId(int dishCId) {
		this.dishCId = dishCId;
	}
	/**
	 * Returns null until setDishCname has been called.
	 */
	public String getDishCname() {
		return dishCname;
	}
	public void setDishCname(String dishCname) {
		this.dishCname = dishCname;
	}                              
}
