package com.evtenia.ga.data.db.contact;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.contact.ContactType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import java.io.Serializable;

/**
 * A contact person of a component such as an agent.
 */
public class ComponentContactVO implements Serializable {

	private static final long serialVersionUID = 567012072270744423L;

	private int contactId = 0;
	/**
	 * Read together with componentType to tell which kind of component this id refers to.
	 */
	private int componentId = 0;
	private ComponentType componentType = null;
	private ContactType contactType = null;
	/**
	 * Defaults to false, so a contact is not primary unless it is set.
	 */
	private boolean primary = false;
	private String name = null;
	private String phone = null;
	private String email = null;

	public int getContactId() {
		return this.contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public int getComponentId() {
		return this.componentId;
	}

	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}

	public ComponentType getComponentType() {
		return this.componentType;
	}

	public void setComponentType(ComponentType componentType) {
		this.componentType = componentType;
	}

	public ContactType getContactType() {
		return this.contactType;
	}

	public void setContactType(ContactType contactType) {
		this.contactType = contactType;
	}

	public boolean isPrimary() {
		return this.primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Whether a name, phone or e-mail is given; a contact without any is not stored.
	 */
	public boolean hasValues() {
		// One non-empty field is enough. The primary flag and the contact type don't count toward
		// having values.
		return !StringUtilities.isEmpty(name) || !StringUtilities.isEmpty(phone) || !StringUtilities.isEmpty(email);
	}
}
