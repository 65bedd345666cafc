/*
 * Records one DISCONNECT event for an agent on a pool thread, logging any failure together with
 * the agent id.
 */
package com.evtenia.ga.service.shared.pool.agent;

import com.evtenia.ga.core.agent.AgentEventAPI;
import com.evtenia.ga.core.agent.AgentEventType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentDisconnectProcessor implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentDisconnectProcessor.class);

    private int agentId = -1;

    public AgentDisconnectProcessor(final int agentId) {
        this.agentId = agentId;
    }

    @Override
    public void run() {
        try {
            AgentEventAPI.logEvent(agentId, AgentEventType.DISCONNECT);
        } catch (Exception e) {
            LOGGER.error("Error trying to log disconnect event for agent: " + agentId, e);
        }
    }
}
