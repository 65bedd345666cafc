package com.evtenia.ga.data.db.addressbook;

import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.addressbook.BookType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * An Address Book: a row of the <code>dpa_addr_book</code> table with the web users and web groups
 * that may use it and its group and contact counts.
 */
public class AddressBookVO implements Serializable, Cloneable {

	/**
	 * Keep this fixed while the fields stay compatible, so that serialized copies can still be
	 * read.
	 */
	private static final long serialVersionUID = 1027365673063146089L;

	private int id = 0;
	private String name = null;
	private String description = null;
	private BookType type = null;
	/**
	 * Only the domain id is kept here, unlike the records that hold a DomainVO.
	 */
	private int domainId = 0;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;
	private List<WebUserVO> users = null;
	private List<WebGroupVO> groups = null;
	/**
	 * Both counts are stored values set from outside; nothing here derives them from the book's
	 * contents.
	 */
	private int contactGroupCount = 0;
	private int contactCount = 0;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BookType getType() {
		return this.type;
	}

	public void setType(BookType type) {
		this.type = type;
	}

	public int getDomainId() {
		return this.domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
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

	public Timestamp getModifiedOn() {
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public List<WebUserVO> getUsers() {
		return this.users;
	}

	public void setUsers(List<WebUserVO> users) {
		this.users = users;
	}

	public List<WebGroupVO> getGroups() {
		return this.groups;
	}

	public void setGroups(List<WebGroupVO> groups) {
		this.groups = groups;
	}

	public int getContactGroupCount() {
		return this.contactGroupCount;
	}

	public void setContactGroupCount(int contactGroupCount) {
		this.contactGroupCount = contactGroupCount;
	}

	public int getContactCount() {
		return this.contactCount;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}

	/**
	 * Returns a copy of this book that shares its user and group lists.
	 */
	public AddressBookVO shallowClone() {
		// The Timestamps are shared as well. To change a list in only one copy, replace it with a
		// new list first.
		try {
			return (AddressBookVO) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}
}
