/*
 * Performs one agent's post-connect work on a pool thread. It first records the connection through
 * AgentAPI. If the agent is still connected and speaks control pipeline version 10 or later, it
 * then reconciles that agent's active jobs. Reconciliation sends the agent the ids of jobs
 * recorded as active for it, and passes the ids the agent reports as unknown to JobAPI. Any
 * exception is logged rather than passed to the executor.
 */
package com.evtenia.ga.service.shared.pool.agent;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.VerifyActiveJobsReply;
import com.evtenia.agent.common.messages.VerifyActiveJobsRequest;
import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.agent.common.version.ControlPipelineVersion;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.job.ActiveJobVO;

import java.net.InetSocketAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentConnectProcessor implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentConnectProcessor.class);

    private int agentId = -1;
    private AgentProtocolVersion protocolVersion = null;
    private Version agentProductVersion = null;
    private InetSocketAddress localAddress = null;

    public AgentConnectProcessor(final int agentId, final AgentProtocolVersion protocolVersion, 
            final Version agentProductVersion, final InetSocketAddress localAddress) {
        this.agentId = agentId;
        this.protocolVersion = protocolVersion;
        this.agentProductVersion = agentProductVersion;
        this.localAddress = localAddress;
    }

    @Override
    public void run() {
        try {
            AgentAPI.agentConnected(agentId, protocolVersion, agentProductVersion, localAddress);

            // Reconciliation is skipped if the agent is no longer connected when this task runs,
            // or if its control pipeline version is below 10.
            if (AgentConnectionManager.getInstance().isAgentConnected(agentId) && 
                    protocolVersion.getControlPipelineVersion().getVersion() >= 
                    ControlPipelineVersion.VERSION_10.getVersion()) {

                handleActiveJobResolution();
            }
        } catch (Exception e) {
            LOGGER.error("Error occurred during agent post connect processing", e);
        }
    }

    private void handleActiveJobResolution() throws Exception {
        // Only the agent id narrows this lookup, and the remaining arguments are passed as null or
        // zero.
        List<ActiveJobVO> activeJobs = JobAPI.getActiveJobs(new SystemSession(), null, null, 0, null, 
                agentId, 0);

        // With no active jobs, no request is sent to the agent.
        if (!activeJobs.isEmpty()) {
            // For example, three active jobs yield a length-3 array holding their ids in list
            // order.
            long[] activeJobIds = new long[activeJobs.size()];

            for(int index = 0; index < activeJobs.size(); index++) {
                activeJobIds[index] = activeJobs.get(index).getId();
            }

            VerifyActiveJobsRequest request = new VerifyActiveJobsRequest(activeJobIds);
            AbstractReplyMessage reply = AgentConnectionManager.getInstance().sendRequest(
                    request, agentId);

            // An unsuccessful reply leaves job records unchanged.
            if (reply.isSuccessful()) {
                // The cast assumes that a successful reply to this request is always a
                // VerifyActiveJobsReply.
                VerifyActiveJobsReply verifyReply = (VerifyActiveJobsReply) reply;

                JobAPI.updateUnknownAgentJobs(verifyReply.getUnknownJobIds());
            }
        }
    }
}
