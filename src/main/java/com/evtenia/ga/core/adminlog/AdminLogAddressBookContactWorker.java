/*
 * Records admin-log entries for actions on a single address book contact, taking the acting
 * admin's name, id and active admin session from the given UserSession at construction. The
 * contact supplies the logged id and uses its email address as the display name, while the parent
 * book supplies the domain, so both objects must be non-null by the time the getters run. No
 * serialized snapshot is attached, since marshallObject returns null.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogAddressBookContactWorker extends AbstractAdminLogWorker {

    private AddressBookContactVO contact = null;
    private AddressBookVO parentBook = null;

    public AdminLogAddressBookContactWorker(AdminActionType actionType, AddressBookContactVO contact, AddressBookVO parentBook, UserSession session) {
        this.contact = contact;
        this.actionType = actionType;

        this.adminUser = session.getUserName();
        this.adminUserId = session.getUserId();

        this.parentBook = parentBook;

        // The active admin session is looked up by the session's id here at construction time, not
        // when the log entry is later written.
        this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
    }


    @Override
    public ComponentType getComponentType() {
        return ComponentType.ADDRESS_BOOK_CONTACT;
    }

    @Override
    public int getComponentId() {
        return this.contact.getId();
    }

    @Override
    public String getComponentName() {
        return this.contact.getEmail();
    }

    @Override
    protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {

        return null;
    }

    @Override
    protected int getDomainId() {
        return this.parentBook.getDomainId();
    }
}
