/*
 * Holds one recently used recipient for a user: the email address, when it was last used, the
 * owning user id, and an optional country name and mobile phone. It can also hold an address-book
 * contact, and isContact reports whether one is attached.
 */
package com.evtenia.dpa.dao;

import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;

import java.io.Serializable;
import java.sql.Timestamp;

public class RecentContactVO implements Serializable {
	private static final long serialVersionUID = 1591026905600143033L;
	private String email = null;
	private Timestamp lastUsed = null;
	/**
	 * Stays 0 until a caller sets it.
	 */
	private int userId = 0;
	/**
	 * Null when no address-book contact is attached, which makes isContact return false.
	 */
	private AddressBookContactVO contact = null;
	private String countryName = null;
	private String mobilePhone = null;
	
	public RecentContactVO() {
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Timestamp getLastUsed() {
		return lastUsed;
	}

	public void setLastUsed(Timestamp lastUsed) {
		this.lastUsed = lastUsed;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public boolean isContact() {
		return contact != null;
	}
	
	public void setContact(AddressBookContactVO contact) {
		this.contact = contact;
	}
	
	public AddressBookContactVO getContact() {
		return contact;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
}
