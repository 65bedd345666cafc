package com.evtenia.ga.ui.wc.addressbook;

import java.io.Serializable;

/**
 * A chosen contact: the name (null for a recent contact, which has only an address) and the
 * email address.
 */
public class ContactInfo implements Serializable {

	private static final long serialVersionUID = 470093535126874157L;

	private String name = null;
	private String emailAddress = null;

	/**
	 * Address only: the name stays null, as it does for a recent contact. There are no setters, so
	 * the contact is fixed after construction.
	 */
	public ContactInfo(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public ContactInfo(String name, String emailAddress) {
		this.name = name;
		this.emailAddress = emailAddress;
	}

	public String getName() {
		return this.name;
	}

	public String getEmailAddress() {
		return this.emailAddress;
	}
}
