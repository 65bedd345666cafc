/*
 * Compares a new and an old address-book contact field by field for the audit log. The country
 * name and mobile number are joined into one displayed value, so a change to either shows up as a
 * single mobile-phone difference. Labels come from the AddressBookComparator bundle.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;

import java.util.List;
import java.util.ResourceBundle;

public class AddressBookContactComparator extends GenericComparator
{
	private AddressBookContactVO theOldContact = null;
	private AddressBookContactVO theNewContact = null;

	public AddressBookContactComparator(AddressBookContactVO newgroup, AddressBookContactVO oldgroup)
	{
		this.theNewContact = newgroup;
		this.theOldContact = oldgroup;
	}

	@Override
	public List<DifferenceResult> compare()
	{
		checkField("label.name", this.theNewContact.getName(), this.theOldContact.getName());
		checkField("label.description", this.theNewContact.getDescription(), this.theOldContact.getDescription());
		checkField("label.email", this.theNewContact.getEmail(), this.theOldContact.getEmail());
		checkField("label.organization", this.theNewContact.getOrganization(), this.theOldContact.getOrganization());
		checkField("label.phone", this.theNewContact.getPhone(), this.theOldContact.getPhone());
		
		// Both sides go through the same formatting, so spacing alone never creates a difference.
		checkField("label.mobilephone", this.getDiplayedSMSInfo(theNewContact), this.getDiplayedSMSInfo(theOldContact));
		return this.compareResults;
	}

	/**
	 * Parts that StringUtilities.isEmpty reports as empty become blank, and trim drops the
	 * separating space. For example, an empty country and mobile 12345 give "12345", and two empty
	 * parts give "".
	 */
	private String getDiplayedSMSInfo(AddressBookContactVO aContact)
	{
		String countryName =  StringUtilities.isEmpty(aContact.getCountryName()) ? "" : aContact.getCountryName();
		String mobilePhone =  StringUtilities.isEmpty(aContact.getMobilePhone()) ? "" : aContact.getMobilePhone();
		return (countryName + " " + mobilePhone).trim();
	}
	
	@Override
	public String getBundleString(String key)
	{
		// This uses the AddressBookComparator bundle, not one named for this class, so the contact
		// labels must be defined there.
		ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.AddressBookComparator", DPASettings.getCurrentSettings().getSystemLogLocale());

		return rb.getString(key);

	}
}
