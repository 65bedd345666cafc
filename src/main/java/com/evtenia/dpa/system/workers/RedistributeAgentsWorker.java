/*
 * Sends a ReconnectRequest to every agent that AgentConnectionManager lists as local to this node.
 * The worker is a singleton reached through getInstance. execute walks the local agent list once
 * and picks the send call from each agent's control pipeline version. No reply data is gathered,
 * and processResponse returns null.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.agent.common.messages.ReconnectRequest;
import com.evtenia.agent.common.version.ControlPipelineVersion;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.ConnectedAgent;

import java.io.IOException;
import java.util.List;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This system worker is responsible to redistribute all local-node agents.
 * 
 */
public class RedistributeAgentsWorker extends AbstractSystemWorker
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RedistributeAgentsWorker.class);
    
    private RedistributeAgentsWorker()
    {
        super("Redistribute Agents");
    }
     
    private static class RedistributeAgentsWorkerHolder
    { 
        public static final RedistributeAgentsWorker INSTANCE = new RedistributeAgentsWorker();
    }
    
    public static final RedistributeAgentsWorker getInstance() 
    {
        return RedistributeAgentsWorkerHolder.INSTANCE;
    }
    
    @Override
    public WorkerResponse execute(final SystemMessage inMessage)
    {   
        List<ConnectedAgent> connectedAgents = AgentConnectionManager.getInstance().getLocalAgents();
        // Each agent gets its own try block, so an IOException for one agent is logged and the
        // loop moves on to the next agent.
        for (ConnectedAgent agent : connectedAgents)
        {
        	try
        	{
        		// Agents on control pipeline VERSION_1 get the plain sendRequest call, and agents
        		// on any other version get sendFireAndForgetRequest.
        		if (agent.getProtocolVersion().getControlPipelineVersion()==ControlPipelineVersion.VERSION_1)
        			AgentConnectionManager.getInstance().sendRequest(new ReconnectRequest(), agent.getAgentId());
        		else
        			AgentConnectionManager.getInstance().sendFireAndForgetRequest(new ReconnectRequest(), agent.getAgentId(), false);
        	}
        	catch(IOException e)
        	{
        		LOGGER.error(e.getMessage(), e);
        	}
        }
        // An empty WorkerResponse is returned whether or not any send failed.
        return new WorkerResponse();
    }

    @Override
    public WorkerResponse processResponse(RspList<Object> inList)
    {
        return null;
    }    
}
