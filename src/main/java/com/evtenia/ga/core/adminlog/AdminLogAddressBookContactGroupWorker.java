/*
 * Logs changes to an address-book contact group. The group's id and name identify the component,
 * and the owning book supplies the domain id. No definition is stored, because marshallObject
 * returns null. The getters dereference group and book, so both must be non-null by the time
 * getAdminLog runs.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogAddressBookContactGroupWorker extends AbstractAdminLogWorker {

	private AddressBookVO book = null;

	private AddressBookContactGroupVO group = null;

	public AdminLogAddressBookContactGroupWorker(AdminActionType actionType, AddressBookContactGroupVO group, AddressBookVO book, UserSession userSession) {
		this.book = book;
		this.group = group;
		this.actionType = actionType;
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		// The admin's active session is looked up by the user session id for the tracking fields
		// in getAdminLog.
		adminSession = AdminService.getInstance().getActiveSession(userSession.getId());

	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.ADDRESS_BOOK_CONTACT_GROUP;
	}

	@Override
	public int getComponentId() {
		return group.getId();
	}

	@Override
	public String getComponentName() {
		return  group.getName();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {
		return null;
	}

	@Override
	protected int getDomainId() {
		// The domain comes from the book rather than the group, so a null book fails here even
		// when the group is valid.
		return book.getDomainId();
	}
}
