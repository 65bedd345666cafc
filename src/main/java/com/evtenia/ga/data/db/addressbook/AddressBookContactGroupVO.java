package com.evtenia.ga.data.db.addressbook;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.addressbook.AddressBookUserType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds data for the <code>dpa_addr_book_con_group</code> table.
 * Each contact group belongs to an Address Book through its <code>BOOK_ID</code>.
 * @see AddressBookUserType
 */
public class AddressBookContactGroupVO implements Serializable, Cloneable {

	/** A serialVersionUID in case we serialize this object. */
	private static final long serialVersionUID = -3307639325831457006L;

	/**
	 * The name of this Address Book contact group.
	 * Maps to the <code>GROUP_NAME</code> & <code>GROUP_NAME_LC</code> columns.
	 */
	private String name = null;

	/**
	 * An optional description for this Address Book contact group.
	 * Maps to the <code>GROUP_DESC</code> column.
	 */
	private String description = null;

	/**
	 * The internal id of this group. Maps to the <code>GROUP_ID</code> column.
	 */
	private int id = 0;

	/**
	 * The user id of the user that created this record.
	 * Maps to <code>CREATED_BY</code> column.
	 */
	private String createdBy = null;

	/**
	 * The user id of the user that last modified this record.
	 * Maps to <code>MODIFIED_BY</code> column.
	 */
	private String modifiedBy = null;

	/**
	 * The user type of the creation user.
	 * Maps to <code>CREATED_BY_TYPE</code> column.
	 */
	private AddressBookUserType createdByType = null;

	/**
	 * The user type of the modification user.
	 * Maps to <code>MODIFIED_BY_TYPE</code> column.
	 */
	private AddressBookUserType modifiedByType  = null;

	/**
	 * The time stamp for the the creation of this Address Book contact group.
	 * Maps to <code>CREATED_ON</code> column.
	 */
	private Timestamp createdOn = null;

	/**
	 * The time stamp for the the last modification of this Address Book contact group.
	 * Maps to <code>MODIFIED_ON</code> column.
	 */
	private Timestamp lastModified = null;

	/**
	 * A list of the contacts for this group.
	 */
	private List<AddressBookContactVO> contacts = null;

	/**
	 * The id of the parent Address Book for this Address Book contact group.
	 * Maps to <code>BOOK_ID</code> column.
	 */
	private int bookId = 0;

	/**
	 * The number of contacts mapped to this group.
	 */
	private int contactCount = 0;


	/**
	 * Creates a new <code>AddressBookContactGroup</code> with an empty contact list.
	 */
	public AddressBookContactGroupVO() {
		// The list starts empty rather than null, so getCommaSeparatedEmails and clone work on a
		// new object.
		this.contacts = new ArrayList();
	}

	/* **************************** GETTERS **************************** */

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public AddressBookUserType getCreatedByType() {
		return this.createdByType;
	}

	public Timestamp getLastModified() {
		return this.lastModified;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public AddressBookUserType getModifiedByType() {
		return this.modifiedByType;
	}

	public List<AddressBookContactVO> getContacts() {
		return this.contacts;
	}

	public int getBookId() {
		return this.bookId;
	}

	public int getContactCount() {
		return this.contactCount;
	}

	/* **************************** SETTERS **************************** */

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		// A null name throws NullPointerException from trim() before safeTrim can handle it.
		this.name = StringUtilities.safeTrim( name.trim() );
	}

	public void setDescription(String description) {
		// Stored as given; the DAO turns empty strings into a space only when writing.
		this.description = description;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public void setCreatedByType(AddressBookUserType createdByType) {
		this.createdByType = createdByType;
	}

	public void setLastModified(Timestamp lastModified) {
		this.lastModified = lastModified;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public void setModifiedByType(AddressBookUserType modifiedByType) {
		this.modifiedByType = modifiedByType;
	}

	public void setContacts(List<AddressBookContactVO> contacts) {
		// Replaces the list directly; setting null makes getCommaSeparatedEmails and clone throw.
		this.contacts = contacts;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}

	/**
	 * Builds a comma (,) separated string of the emails of this Address Book contact group's members.
	 */
	public String getCommaSeparatedEmails() {
		StringBuilder addrs = new StringBuilder();

		// Every entry gets a trailing ", ", and the final one is cut off below.
		for(AddressBookContactVO p : this.contacts)
			addrs.append( p.getEmail() + ", " );

		// Removes the last separator. Two contacts "a@x" and "b@y" give "a@x, b@y"; no contacts
		// give an empty string.
		if(addrs.length()>2)
			addrs.delete( addrs.length()-2, addrs.length() );

		return addrs.toString();
	}

	/* **************************** MISC. **************************** */

	/**
	 * Returns a clone of this <code>AddressBookContactGroupVO</code>.
	 */
	public AddressBookContactGroupVO clone() {
		AddressBookContactGroupVO n = new AddressBookContactGroupVO();
		n.id = this.id;
		n.name = this.name;
		n.description = this.description;
		// A created or modified timestamp that was never set, for example on a new, unsaved
		// group, stays null in the clone.
		n.createdOn = this.createdOn == null ? null : (Timestamp)this.createdOn.clone();
		n.lastModified = this.lastModified == null ? null : (Timestamp)this.lastModified.clone();

		// The contacts are copied one by one, so changes to the clone's list do not affect this
		// group.
		n.contacts = new ArrayList();

		Iterator it = this.contacts.iterator();
		while(it.hasNext())
			n.contacts.add( ((AddressBookContactVO) it.next()) .clone() );

		// Audit users, user types and contactCount are not copied and stay at their defaults in
		// the clone.
		n.bookId = this.bookId;

		return n;
	}
}
