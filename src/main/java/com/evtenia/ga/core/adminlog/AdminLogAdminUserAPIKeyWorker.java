/*
 * Records admin-log entries for actions on an admin user's API key. Unlike most of these workers,
 * the logged component id is not read from the value object but supplied by the caller, and the
 * key object supplies only the display name. Keys report domain -1 and carry no serialized
 * snapshot, since marshallObject returns null.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogAdminUserAPIKeyWorker extends AbstractAdminLogWorker {

    private AdminUserAPIKeyVO keyVO = null;
    /**
     * Holds the caller-supplied id returned by getComponentId. The constructor always overwrites
     * the -1 initializer.
     */
    private int componentId = -1;

    public AdminLogAdminUserAPIKeyWorker(AdminActionType actionType, int componentId, AdminUserAPIKeyVO keyVO, UserSession session) {
        this.actionType = actionType;

        this.adminUser = session.getUserName();
        this.adminUserId = session.getUserId();

        this.keyVO = keyVO;
        this.componentId = componentId;

        this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
    }


    @Override
    public ComponentType getComponentType() {
        return ComponentType.ADMIN_USER_API_KEY;
    }

    @Override
    public int getComponentId() {
        return componentId;
    }

    @Override
    public String getComponentName() {
        return this.keyVO.getName();
    }

    @Override
    protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {

        return null;
    }

    /**
     * API Keys are not tied to any domain
     * @return -1
     */
    @Override
    protected int getDomainId() {
        return -1;
    }
}
