/*
 * Public entry point for agent events and alerts. Each static method passes its arguments straight
 * to the matching AgentEventController method and returns its result unchanged, adding no checks
 * or transactions of its own.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.agent.AgentAlertVO;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgentEventAPI {

    public static void logEvent(int agentId, AgentEventType type) {
        AgentEventController.logEvent(agentId, type);
    }

    public static List<List<AgentAlertVO>> getAgentAlerts() throws
                                                            DAOException {
        return AgentEventController.getAgentAlerts();
    }

    public static Map<Integer, Set<String>> getEmailsForAgents(Map<Integer, Integer> agentIds) throws
                                                                                               DAOException {
        return AgentEventController.getEmailsForAgents(agentIds);
    }

    public static void deleteAgentAlerts() throws DAOException {
        AgentEventController.deleteAgentAlerts();
    }

    /**
     * Returns whatever count the controller reports for the given cutoff.
     */
    public static int purgeAuditLogs(final Timestamp cutoff) throws DAOException {
        return AgentEventController.purgeAuditLogs(cutoff);
    }
}
