/*
 * Singleton pool that takes agent-connect notifications and runs each one as an
 * AgentConnectProcessor in the background. Its pool size comes from the agent-connect system
 * property, defaulting to five threads.
 */
package com.evtenia.ga.service.shared.pool.agent;

import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.commons.util.Version;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.service.shared.pool.PoolingService;

import java.net.InetSocketAddress;

/**
 * Event service that will handle agent connect processing in the background.
 */
public class AgentConnectEventService extends PoolingService {
    
    public static final Integer DEFAULT_SIZE = 5;
    private static final String SERVICE_NAME = "agent-connect-event-service";

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class AgentConnectEventServiceHolder {
        public static final AgentConnectEventService INSTANCE = new AgentConnectEventService();
    }

    public static AgentConnectEventService getInstance() {
        return AgentConnectEventServiceHolder.INSTANCE;
    }

    private AgentConnectEventService() {
        super(DEFAULT_SIZE);
    }

    /**
     * Returns as soon as the task is queued, and the connect processing then runs on a pool
     * thread.
     */
    public void agentConnected(final int agentId, final AgentProtocolVersion protocolVersion, 
            final Version agentProductVersion, final InetSocketAddress localAddress) {
        submit(new AgentConnectProcessor(agentId, protocolVersion, agentProductVersion, 
                localAddress));
    }

    @Override
    public SystemProperty getSystemProperty() {
        return SystemProperty.AGENT_CONNECT_POOL_SIZE;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
