/*
 * Deletes an agent and its dependent records within the caller's connection. As a separate step,
 * it tells the deleted agents to unregister and drops their live sessions. deleteAgent checks the
 * session's permission before removing anything, so a refused caller changes no rows.
 * deleteAgentPostProcessing works only on connections, sessions and the policy cache, not the
 * database.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.agent.common.messages.UnregisterRequest;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.AgentSession;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.core.contact.ComponentContactWorker;
import com.evtenia.ga.core.location.ComponentLocationWorker;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.alert.AlertComponentType;
import com.evtenia.ga.data.db.alert.AlertNotificationDAO;
import com.evtenia.ga.data.db.category.CategoryDAO;
import com.evtenia.ga.data.db.monitors.MonitorDAO;
import com.evtenia.ga.data.db.project.ProjectDAO;
import com.evtenia.ga.data.db.resource.ResourceDAO;
import com.evtenia.ga.data.db.role.AdminRoleType;
import com.evtenia.ga.data.db.role.RoleWorker;
import com.evtenia.ga.data.db.scheduler.ScheduledJobDAO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.service.AuthorizationException;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentDeleteWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentDeleteWorker.class);

    /**
     * The order matters. Permission and type checks come first, then location, contacts and
     * cascaded child records, then the agent row, then the roles bound to the agent. No commit
     * happens here; the caller decides when the deletions take effect.
     */
    public static void deleteAgent(UserSession session, Connection c,
            AgentVO obj) throws DAOException, AuthorizationException {
        AuthorizationContext ctx = new AuthorizationContext(session.getUserId());
        AuthorizationWorker.verifyAgentActionAllowed(session,
                IAMAction.AGENTS_DELETE, ctx, obj);
        AgentWorker.validateAgentNotWebdocs(session, obj);

        ComponentLocationWorker.deleteLocation(c, obj.getId(), obj.getLocation()
                .getComponentType());

        ComponentContactWorker.deleteContacts(c, obj.getId(), obj
                .getLocation().getComponentType());

        deleteCascade(c, obj);

        AgentDAO.deleteAgent(c, obj);

        // Delete all roles linked to the agent
        List<RoleVO> linkedRoles = RoleDAO.getAllRolesForObject(c,
                AdminRoleType.AGENT, obj.getId());
        for (RoleVO role : linkedRoles)
            RoleWorker.deleteRole(c, role, true);
    }

    /**
     * Consumes the stream once. A failure to reach one agent is only logged at debug level, so the
     * remaining agents are still processed. A session is killed only when the agent currently has
     * one. The policy cache is refreshed once, after the loop.
     */
    public static void deleteAgentPostProcessing(Stream<AgentVO> agents) {
        // Notify each agent to unregister and kill its session
        agents.forEach(agent -> {
            UnregisterRequest request = new UnregisterRequest();
            try {
                AgentConnectionManager.getInstance().sendFireAndForgetRequest(
                        request, agent.getId(), true);
            } catch (IOException e) {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Exception bypassed notifying agent to unregister", e);
            }
            AgentSession as = AgentSessionManager.getInstance().get(agent.getId());
            if (as != null)
                as.kill();
        });
        // Refresh the cached policies
        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
    }

    /**
     * Removes the scheduled jobs, resources, monitors, projects, categories and alert
     * notifications tied to the agent id; each DAO call receives the agent id and 0 as given.
     */
    private static void deleteCascade(Connection c, AgentVO obj)
            throws DAOException {
        ScheduledJobDAO.delete(c, obj.getId(), 0);
        ResourceDAO.delete(c, obj.getId(), 0);
        MonitorDAO.delete(c, obj.getId(), 0);
        ProjectDAO.delete(c, obj.getId(), 0);
        CategoryDAO.delete(c, obj.getId(), 0);
        AlertNotificationDAO.deleteNotifications(c, obj.getId(), AlertComponentType.AGENT);
    }
}
