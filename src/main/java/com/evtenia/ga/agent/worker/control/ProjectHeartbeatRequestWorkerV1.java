/*
 * Forwards an agent's heartbeat for a running job to the system worker dispatcher, passing only
 * the job number from the request. Unlike the key and log workers, it sends no reply back to the
 * agent.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.ProjectHeartbeatRequest;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectHeartbeatRequestWorkerV1 extends AbstractServerRequestWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectHeartbeatRequestWorkerV1.class);

    private ProjectHeartbeatRequest request = null;

    public ProjectHeartbeatRequestWorkerV1(Channel channel, ProjectHeartbeatRequest request) {
        super(channel);
        this.request = request;
    }

    @Override
    public void run() {
        SystemWorkerDispatcher.jobVaultHeartbeatReceived(request.getJobNumber());
    }
}
