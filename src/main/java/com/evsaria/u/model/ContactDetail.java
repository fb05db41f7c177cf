package com.evsaria.u.model;

import java.io.Serializable;

/**
 * One contact with its address split into province, city, area and street (address).
 * sex 1 is male, 0 female; ischecked 1 marks the default contact.
 */
public class ContactDetail implements Serializable {

	private int contactId;
	private int ischecked;//1默认
	private String name;//联系人
	private String phone;//电话
	private int sex;//1男0女
	private String province;//省
	private String city;//市
	private String area;//区
	private String address;//街道详细地址

	public ContactDetail() {
	}

	/**
	 * Only the id is set; the rest is fetched from the server by id.
	 */
	public ContactDetail(int contactId) {
		this.contactId = contactId;
	}

	public int getContactId() {
		return contactId;
	}

	public int getIschecked() {
		return ischecked;
	}

	public void setIschecked(int ischecked) {
		this.ischecked = ischecked;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
