/*
 * Answers a monitor's request for a resource definition. It loads the monitor by id, resolves the
 * named resource of the requested type within the monitor's domain and agent or group scope,
 * encodes it as a string and returns that string in the reply. Any failure becomes status 1 with
 * the exception message and a null statement. One reply is sent on every path.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.MonitorResourceRequest;
import com.evtenia.agent.common.messages.ResourceReply;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import io.netty.channel.Channel;

public class MonitorResourceRequestWorkerV1 extends AbstractServerRequestWorker
{
    private MonitorResourceRequest request = null;

    public MonitorResourceRequestWorkerV1(Channel channel,MonitorResourceRequest request)
    {
        super(channel);
        this.request = request;
    }

    @Override
    public void run()
    {
        ResourceReply reply = null;

        try
        {
            MonitorVO monitorVO = new MonitorVO();
            monitorVO.setId(request.getMonitorId());
            // getDetails takes a MonitorVO carrying only the id; the full record it returns
            // replaces that one.
            monitorVO = MonitorAPI.getDetails(new SystemSession(),monitorVO);
            int agentId = monitorVO.getAgentId();
            int agentGroupId = monitorVO.getAgentGroupId();

            // Monitors assigned to an agent group look up resources by group only
            if(agentGroupId > 0)
                agentId = 0;
            // Example: a monitor with agent 7 and group 3 looks up with agent 0 and group 3, while
            // one with agent 7 and group 0 looks up with agent 7 and group 0.
            SystemSession session = new SystemSession();

            // The lookup and the encoding share one session. The resource object from getDetails
            // is what encodeResource turns into the statement text.
            String resourceStatement = ResourceAPI.encodeResource(session,
                                                                  ResourceAPI.getDetails(session,
                                                                                         request.getResourceType(),
                                                                                         request.getResourceName(),
                                                                                         monitorVO.getDomain().getId(),
                                                                                         agentId,
                                                                                         agentGroupId).getResourceObject());

            reply = new ResourceReply(request,(byte)0,"",true,resourceStatement);
        }
        catch(Exception ex)
        {
            // The boolean is true on both paths; only the status, the message and the statement
            // differ.
            reply = new ResourceReply(request,(byte)1,ex.getMessage(),true,null);
        }

        sendMessage(reply);
    }
}
