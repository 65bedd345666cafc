/*
 * Read-only view of an AddressBookVO for admin pages. It turns the numeric id into a string, turns
 * timestamps into text with the inherited formatTimestamp, and looks up the domain name.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.List;

public class AddressBookUI extends UIWrapperVO {
	
	private static final long serialVersionUID = 616297834806358939L;
	private AddressBookVO addressBook = null;

	public AddressBookUI(AddressBookVO addressBook) {
		// The current language is captured once, when the wrapper is built.
		super(AdminClientUIUtilities.getCurrentLanguage());
		this.addressBook = addressBook;
	}

	public AddressBookVO getAddressBookVO() {
		return this.addressBook;
	}
	
	public String getModifiedBy() {
		return this.addressBook.getModifiedBy();
	}

	public String getId() {
		// This string is the row key of AddressBookDataModel, where it is matched
		// case-insensitively.
		return String.valueOf(this.addressBook.getId());
	}

	public String getName() {
		return this.addressBook.getName();
	}
	
	public String getDescription() {
		return this.addressBook.getDescription();
	}

	public String getDomain() {
		// Asks DomainAPI for the domain by its id on every call, instead of caching the name.
		return DomainAPI.getDomain(this.addressBook.getDomainId()).getName();
	}

	public int getGroupCount() {
		return this.addressBook.getContactGroupCount();
	}

	public int getContactCount() {
		return this.addressBook.getContactCount();
	}

	public String getCreatedOn() {
		return formatTimestamp(this.addressBook.getCreatedOn());
	}
	
	public String getCreatedBy() {
		return this.addressBook.getCreatedBy();
	}
	
	public String getModifiedOn() {
		return formatTimestamp(this.addressBook.getModifiedOn());
	}

	public List<WebUserVO> getUsers() {
		return this.addressBook.getUsers();
	}

	public List<WebGroupVO> getGroups() {
		return this.addressBook.getGroups();
	}
}
