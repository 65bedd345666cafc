/*
 * Singleton pool that turns agent-disconnect notifications into background
 * AgentDisconnectProcessor tasks. Its size comes from the agent-disconnect system property,
 * defaulting to five threads.
 */
package com.evtenia.ga.service.shared.pool.agent;

import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.service.shared.pool.PoolingService;

public class AgentDisconnectEventService extends PoolingService {
    
    public static final Integer DEFAULT_SIZE = 5;
    private static final String SERVICE_NAME = "agent-disconnect-event-service";

    private static class AgentDisconnectEventServiceHolder {
        public static final AgentDisconnectEventService INSTANCE = new AgentDisconnectEventService();
    }

    public static AgentDisconnectEventService getInstance() {
        return AgentDisconnectEventServiceHolder.INSTANCE;
    }

    private AgentDisconnectEventService() {
        super(DEFAULT_SIZE);
    }

    /**
     * Only queues the task, so the caller is never blocked by logging the event.
     */
    public void agentDisconnected(final int agentId) {
        submit(new AgentDisconnectProcessor(agentId));
    }

    @Override
    public SystemProperty getSystemProperty() {
        return SystemProperty.AGENT_DISCONNECT_POOL_SIZE;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
