/*
 * Records admin-log entries for actions on a single agent. The acting admin's name, id and active
 * admin session come from the UserSession, and the agent supplies id, name and, through its domain
 * object, the domain id. marshallObject returns null, so no snapshot is stored.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogAgentWorker extends AbstractAdminLogWorker {

    private AgentVO agent = null;

    public AdminLogAgentWorker(AdminActionType actionType, AgentVO agent, UserSession session) {

        this.actionType = actionType;

        this.adminUser = session.getUserName();
        this.adminUserId = session.getUserId();

        this.agent = agent;

        this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.AGENT;
    }

    @Override
    public int getComponentId() {
        return agent.getId();
    }

    @Override
    public String getComponentName() {
        return agent.getName();
    }

    @Override
    protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {

        return null;
    }


    @Override
    protected int getDomainId() {
        // Requires the agent's domain to be set. A null domain makes this throw a
        // NullPointerException rather than report a domain id.
        return agent.getDomain().getId();
    }
}
