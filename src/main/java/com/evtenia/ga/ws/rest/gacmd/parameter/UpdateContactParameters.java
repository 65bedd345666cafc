/*
 * Bundles the strings of a contact update as plain nullable fields: addressBookName and
 * currentEmail, which carry no new- prefix, and seven new-prefixed values. Every field starts null
 * and each setter stores its argument as given, with no trimming or checks, so null and an empty
 * string stay distinct.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class UpdateContactParameters
{
	/**
	 * Null until set; each getter returns exactly what its setter last stored, so an unset field
	 * reads back as null.
	 */
	private String addressBookName = null;
	private String currentEmail = null;
	private String newEmail = null;
	private String newName = null;
	private String newOrganization = null;
	private String newOfficePhone = null;
	private String newCountryName = null;
	private String newMobilePhone = null;
	private String newDescription = null;
	
	/**
	 * This no-argument constructor leaves every field null, and the class has no other
	 * constructor, so values arrive only through the setters.
	 */
	public UpdateContactParameters()
	{
	}

	public String getAddressBookName()
	{
		return addressBookName;
	}

	public void setAddressBookName(String addressBookName)
	{
		this.addressBookName = addressBookName;
	}

	public String getCurrentEmail()
	{
		return currentEmail;
	}

	public void setCurrentEmail(String currentEmail)
	{
		this.currentEmail = currentEmail;
	}

	public String getNewEmail()
	{
		return newEmail;
	}

	public void setNewEmail(String newEmail)
	{
		this.newEmail = newEmail;
	}

	public String getNewName()
	{
		return newName;
	}

	public void setNewName(String newName)
	{
		this.newName = newName;
	}

	public String getNewOrganization()
	{
		return newOrganization;
	}

	public void setNewOrganization(String newOrganization)
	{
		this.newOrganization = newOrganization;
	}

	public String getNewOfficePhone()
	{
		return newOfficePhone;
	}

	public void setNewOfficePhone(String newOfficePhone)
	{
		this.newOfficePhone = newOfficePhone;
	}

	public String getNewCountryName()
	{
		return newCountryName;
	}

	public void setNewCountryName(String newCountryName)
	{
		this.newCountryName = newCountryName;
	}

	public String getNewMobilePhone()
	{
		return newMobilePhone;
	}

	public void setNewMobilePhone(String newMobilePhone)
	{
		this.newMobilePhone = newMobilePhone;
	}

	public String getNewDescription()
	{
		return newDescription;
	}

	public void setNewDescription(String newDescription)
	{
		this.newDescription = newDescription;
	}
}
