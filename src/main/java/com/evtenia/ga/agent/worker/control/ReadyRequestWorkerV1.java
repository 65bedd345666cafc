/*
 * Handles an agent's ready notice. It wraps the agent product version string from the request in a
 * Version and reports the connection to AgentConnectEventService. The report includes the
 * session's agent id, its protocol version and the connection's local socket address. No reply is
 * sent to the agent.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.ReadyRequest;
import com.evtenia.commons.util.Version;
import com.evtenia.ga.agent.server.AgentSession;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.service.shared.pool.agent.AgentConnectEventService;

import io.netty.channel.Channel;

public class ReadyRequestWorkerV1 extends AbstractServerRequestWorker {
    private ReadyRequest request = null;

    public ReadyRequestWorkerV1(Channel channel, ReadyRequest request) {
        super(channel);
        this.request = request;
    }

    @Override
    public void run() {
        AgentSession session = getSession();
        Version apv = new Version(request.getAgentProductVersion());

        AgentConnectEventService.getInstance().agentConnected(session.getAgentId(),
                session.getProtocolVersion(), apv, session.getConnection().getLocalSocketAddress());
    }
}
