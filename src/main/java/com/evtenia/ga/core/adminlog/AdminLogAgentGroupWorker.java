/*
 * Records admin-log entries for actions on an agent group, taking the acting admin's name, id and
 * active admin session from the UserSession. The group supplies the logged id and name, and its
 * domain object supplies the domain id. No snapshot is attached, since marshallObject returns
 * null.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogAgentGroupWorker extends AbstractAdminLogWorker {

    private AgentGroupVO agentGroup = null;

    public AdminLogAgentGroupWorker(AdminActionType actionType, AgentGroupVO agentGroup, UserSession session) {

        this.actionType = actionType;

        this.adminUser = session.getUserName();
        this.adminUserId = session.getUserId();

        this.agentGroup = agentGroup;

        this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
    }


    @Override
    public ComponentType getComponentType() {
        return ComponentType.AGENT_GROUP;
    }

    @Override
    public int getComponentId() {
        return agentGroup.getId();
    }

    @Override
    public String getComponentName() {
        return agentGroup.getName();
    }

    @Override
    protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {

        return null;
    }


    @Override
    protected int getDomainId() {
        // Chains through getDomain(), so the group must carry a non-null domain. Otherwise this
        // throws a NullPointerException when the entry's domain is requested.
        return agentGroup.getDomain().getId();
    }
}
