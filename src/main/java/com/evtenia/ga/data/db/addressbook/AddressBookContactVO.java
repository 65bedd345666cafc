package com.evtenia.ga.data.db.addressbook;

import com.evtenia.ga.core.addressbook.AddressBookUserType;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A contact of an Address Book: a row of the <code>dpa_addr_book_contact</code> table.
 */
public class AddressBookContactVO implements Serializable, Cloneable {

	/**
	 * Keep this fixed while the fields stay compatible, so that serialized copies can still be
	 * read.
	 */
	private static final long serialVersionUID = 656566718969980500L;

	private int id = 0;
	/**
	 * The owning book is referenced by id only.
	 */
	private int bookId = 0;
	private String name = null;
	private String email = null;
	private String organization = null;
	private String phone = null;
	private String mobilePhone = null;
	private String countryName = null;
	private String description = null;
	private String createdBy = null;
	/**
	 * Paired with createdBy. The name alone does not say which kind of user it is.
	 */
	private AddressBookUserType createdByType = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private AddressBookUserType modifiedByType = null;
	/**
	 * Named lastModified rather than modifiedOn, but it pairs with modifiedBy and modifiedByType.
	 */
	private Timestamp lastModified = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBookId() {
		return this.bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOrganization() {
		return this.organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobilePhone() {
		return this.mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getCountryName() {
		return this.countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public AddressBookUserType getCreatedByType() {
		return this.createdByType;
	}

	public void setCreatedByType(AddressBookUserType createdByType) {
		this.createdByType = createdByType;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public AddressBookUserType getModifiedByType() {
		return this.modifiedByType;
	}

	public void setModifiedByType(AddressBookUserType modifiedByType) {
		this.modifiedByType = modifiedByType;
	}

	public Timestamp getLastModified() {
		return this.lastModified;
	}

	public void setLastModified(Timestamp lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * Returns a copy of this contact.
	 */
	@Override
	public AddressBookContactVO clone() {
		// A field-by-field copy. Strings and enums are immutable, but the copy shares both
		// Timestamps with the original, so calling setTime on one changes the other.
		try {
			return (AddressBookContactVO) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; it is wrapped so that callers
			// need not catch a checked exception.
			throw new IllegalStateException(e);
		}
	}
}
