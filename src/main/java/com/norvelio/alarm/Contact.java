package com.norvelio.alarm;

import java.io.Serializable;

/**
 * One phone number of a contact. It travels to FindPhoneNo inside an ArrayList extra, hence
 * Serializable.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String phone_no;

	public Contact(String name, String phone_no) {
		this.name = name;
		this.phone_no = phone_no;
	}

	public String getName() {
		return name;
	}

	public String getPhone_no() {
		return phone_no;
	}
}
