package com.evtenia.ga.ui.wc.addressbook;

import java.io.Serializable;
import java.util.List;

/**
 * The contacts the contact chooser dialog hands back.
 */
public class ContactSelection implements Serializable {

	private static final long serialVersionUID = 855011986552669353L;

	private List<ContactInfo> contacts = null;

	/**
	 * The list is held as given, not copied, so later changes to it show here. It may be null.
	 */
	public ContactSelection(List<ContactInfo> contacts) {
		this.contacts = contacts;
	}

	public List<ContactInfo> getContacts() {
		return this.contacts;
	}
}
