package com.evsaria.u.model;

import java.io.Serializable;

/**
 * A contact row of the contact list. ischecked 1 marks the default contact.
 */
public class Contact implements Serializable {

	private int contactId;
	private String name;//联系人
	private String phone;//电话
	private String address;//地址
	private int ischecked;//1默认

	public int getContactId() {
		return contactId;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIschecked() {
		return ischecked;
	}
}
