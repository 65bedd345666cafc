/*
 * Records admin-log entries for actions on an address book as a whole. The constructor copies the
 * acting admin's name and id from the UserSession and looks up that session's active admin
 * session. The book then provides the logged id, name and domain. No serialized snapshot of the
 * book is produced, because marshallObject returns null.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogAddressBookWorker extends AbstractAdminLogWorker {

    private AddressBookVO bookVO = null;

    public AdminLogAddressBookWorker(AdminActionType actionType, AddressBookVO bookVO, UserSession session) {
        this.actionType = actionType;

        this.adminUser = session.getUserName();
        this.adminUserId = session.getUserId();

        this.bookVO = bookVO;

        this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
    }


    @Override
    public ComponentType getComponentType() {
        return ComponentType.ADDRESS_BOOK;
    }

    @Override
    public int getComponentId() {
        // Reads the id from the book at call time, so a null book passed to the constructor fails
        // here with a NullPointerException rather than at construction.
        return this.bookVO.getId();
    }

    @Override
    public String getComponentName() {
        return this.bookVO.getName();
    }

    @Override
    protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {

        return null;
    }

    @Override
    protected int getDomainId() {
        return this.bookVO.getDomainId();
    }
}
