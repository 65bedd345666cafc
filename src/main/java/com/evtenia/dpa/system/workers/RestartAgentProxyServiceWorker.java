/*
 * Restarts the agent proxy service on this node by stopping and then starting the
 * AgentProxyService singleton, and logs each step.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.agent.proxy.AgentProxyService;
import com.evtenia.ga.core.agent.AgentMessages;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This system worker is responsible to restart the agent proxy service.
 * 
 */
public class RestartAgentProxyServiceWorker extends AbstractSystemWorker
{
    private static Logger LOGGER = LoggerFactory.getLogger(RestartAgentProxyServiceWorker.class);
    
    private RestartAgentProxyServiceWorker()
    {
        super("Restart Agent Proxy Service");
    }
     
    private static class RestartAgentProxyServiceWorkerHolder
    { 
        public static final RestartAgentProxyServiceWorker INSTANCE = new RestartAgentProxyServiceWorker();
    }
    
    public static final RestartAgentProxyServiceWorker getInstance() 
    {
        return RestartAgentProxyServiceWorkerHolder.INSTANCE;
    }
    
    @Override
    public WorkerResponse execute(final SystemMessage inMessage)
    {
        // Stop must finish before start. If stopService throws, startService is never reached and
        // only the failure is logged.
        try
        {
            AgentProxyService.getInstance().stopService();
            // Each info line is logged after its step returns, so a logged stop line means the
            // stop call completed.
            LOGGER.info(AgentMessages.getSystemString("info.proxyStop"));
            AgentProxyService.getInstance().startService();
            LOGGER.info(AgentMessages.getSystemString("info.proxyStart"));
        }
        catch(Exception e)
        {
            LOGGER.error("Failed to restart agent proxy service",e);
        }
        // Failures are only logged and execute returns null either way, so a caller cannot tell
        // success from failure through the return value.
        return null;
    }

    @Override
    public WorkerResponse processResponse(RspList<Object> inList)
    {
        return null;
    }

    

}
