/*
 * Compares a new and an old address book for the audit log. Name and description are compared
 * directly. The member users and groups are each reduced to a CSV of names, so any change in
 * membership shows up as one field. The differences collect in the inherited compareResults list,
 * and labels come from the AddressBookComparator bundle in the system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class AddressBookComparator extends GenericComparator
{
	private AddressBookVO theOldAddressBook = null;
	private AddressBookVO theNewAddressBook = null;

	/**
	 * The arguments are new first, then old; swapping them reverses the old and new values in
	 * every difference.
	 */
	public AddressBookComparator(AddressBookVO newgroup, AddressBookVO oldgroup)
	{
		this.theNewAddressBook = newgroup;
		this.theOldAddressBook = oldgroup;
	}

	@Override
	public List<DifferenceResult> compare()
	{
		checkField("label.name", this.theNewAddressBook.getName(), this.theOldAddressBook.getName());
		checkField("label.description", this.theNewAddressBook.getDescription(), this.theOldAddressBook.getDescription());

		// A null user list gives an empty name list, the same as an empty user list, so null and
		// empty compare as equal. The starting capacity of 1 only sizes the list.
		List<String> newList = new ArrayList<String>(this.theNewAddressBook.getUsers() != null ? this.theNewAddressBook.getUsers().size() : 1);
		List<String> oldList = new ArrayList<String>(this.theOldAddressBook.getUsers() != null ? this.theOldAddressBook.getUsers().size() : 1);
		if (this.theNewAddressBook.getUsers() != null)
			for (WebUserVO u : this.theNewAddressBook.getUsers())
				newList.add(u.getName());
		if (this.theOldAddressBook.getUsers() != null)
			for (WebUserVO u : this.theOldAddressBook.getUsers())
				oldList.add(u.getName());
		// Both sides are built by the same listToCSV call with the same flag, so the two strings
		// differ only when the names differ.
		checkField("label.webusers", CollectionsUtilities.listToCSV(newList,true), CollectionsUtilities.listToCSV(oldList,true));
		
		// The two lists are replaced, not cleared, for the groups; the user CSVs were already
		// built from the previous lists.
		newList = new ArrayList<String>(this.theNewAddressBook.getGroups() != null ? this.theNewAddressBook.getGroups().size() : 1);
		oldList = new ArrayList<String>(this.theOldAddressBook.getGroups() != null ? this.theOldAddressBook.getGroups().size() : 1);
		if (this.theNewAddressBook.getGroups() != null)
			for (WebGroupVO u : this.theNewAddressBook.getGroups())
				newList.add(u.getName());
		if (this.theOldAddressBook.getGroups() != null)
			for (WebGroupVO u : this.theOldAddressBook.getGroups())
				oldList.add(u.getName());
		
		checkField("label.webgroups", CollectionsUtilities.listToCSV(newList,true), CollectionsUtilities.listToCSV(oldList,true));
		
		return this.compareResults;
	}

	/**
	 * The bundle is looked up on each call; a key it lacks raises MissingResourceException from
	 * ResourceBundle.getString.
	 */
	@Override
	public String getBundleString(String key)
	{
		ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AddressBookComparator", DPASettings.getCurrentSettings().getSystemLogLocale());

		return rb.getString(key);

	}
}
