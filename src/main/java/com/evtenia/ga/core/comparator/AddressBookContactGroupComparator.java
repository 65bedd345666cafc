/*
 * Compares a new and an old contact group for the audit log: name, description and membership.
 * Members are reduced to their email addresses joined as CSV. Labels come from the
 * AddressBookComparator bundle in the system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class AddressBookContactGroupComparator extends GenericComparator
{
	private AddressBookContactGroupVO theNewGroup = null;
	private AddressBookContactGroupVO theOldGroup = null;

	public AddressBookContactGroupComparator(AddressBookContactGroupVO newgroup, AddressBookContactGroupVO oldgroup)
	{
		this.theNewGroup = newgroup;
		this.theOldGroup = oldgroup;
	}

	@Override
	public List<DifferenceResult> compare()
	{
		checkField("label.name", this.theNewGroup.getName(), this.theOldGroup.getName());
		checkField("label.description", this.theNewGroup.getDescription(), this.theOldGroup.getDescription());

		// A null contact list gives an empty list, the same as an empty one, so null and empty
		// membership compare as equal. The capacity of 1 only sizes the list.
		List<String> newList = new ArrayList<String>(this.theNewGroup.getContacts() != null ? this.theNewGroup.getContacts().size() : 1);
		List<String> oldList = new ArrayList<String>(this.theOldGroup.getContacts() != null ? this.theOldGroup.getContacts().size() : 1);
		if (this.theNewGroup.getContacts() != null)
			for (AddressBookContactVO en : this.theNewGroup.getContacts())
				newList.add(en.getEmail());
		if (this.theOldGroup.getContacts() != null)
			for (AddressBookContactVO en : this.theOldGroup.getContacts())
				oldList.add(en.getEmail());
		// Members are identified only by email, so a contact whose name changes but whose email
		// stays the same causes no difference here.
		checkField("label.contacts", CollectionsUtilities.listToCSV(newList,true), CollectionsUtilities.listToCSV(oldList,true));
		
		return this.compareResults;
	}

	@Override
	public String getBundleString(String key)
	{
		// This shares the AddressBookComparator bundle, so the group labels such as label.contacts
		// must be defined there.
		ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AddressBookComparator", DPASettings.getCurrentSettings().getSystemLogLocale());

		return rb.getString(key);

	}
}
