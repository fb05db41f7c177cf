package com.evsaria.u.db;

/**
 * A province, city or district. pcode is this area's own code: the areas one level down name it as
 * their parent, so it is what getArea2s/getArea3s take.
 */
public class ItemArea {

	private String pcode;
	private String name;

	public ItemArea(String pcode, String name) {
		this.pcode = pcode;
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public String getName() {
		return name;
	}
}
