/*
 * Serializable record of a desk type: its name, integer id and a count in num, held by plain
 * getters and setters with no checks.
 */
package com.evsaria.u.model;

import java.io.Serializable;

public class DeskType implements Serializable{
	private String deskTypeName;
	private int deskTypeId;
	private int num;
	public String getDeskTypeName() {
		return deskTypeName;
	}
	public void setDeskTypeName(String deskTypeName) {
		this.deskTypeName = deskTypeName;
	}
	public int getDeskTypeId() {
		return deskTypeId;
	}
	public void setDeskTypeId(int deskTypeId) {
		this.deskTypeId = deskTypeId;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}

	
}
