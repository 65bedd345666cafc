/*
 * Renames an agent session held on this node. execute looks the session up by agent id in
 * AgentSessionManager and sets the agent name carried by the message. Nothing is sent back, so
 * execute and processResponse both return null.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.UpdateAgentSessionMessage;
import com.evtenia.ga.agent.server.AgentSession;
import com.evtenia.ga.agent.server.AgentSessionManager;

import org.jgroups.util.RspList;

/**
 * Updates an AgentSession object in the current JVM.
 */
public class UpdateAgentSessionWorker extends AbstractSystemWorker {

    private UpdateAgentSessionWorker() {
        super("Update Agent Session");
    }

    private static class UpdateAgentSessionWorkerHolder {
        public static final UpdateAgentSessionWorker INSTANCE =
         new UpdateAgentSessionWorker();
    }

    public static UpdateAgentSessionWorker getInstance(){
        return UpdateAgentSessionWorkerHolder.INSTANCE;
    }

    @Override
    public WorkerResponse execute(SystemMessage data) {

        UpdateAgentSessionMessage   msg = (UpdateAgentSessionMessage)data;

        /** get session and update agent name
         *
         */
        AgentSession    session = AgentSessionManager.getInstance().get(msg.getAgentId());
        // A null lookup means this node holds no session for that agent id; the message is then
        // ignored without error.
        if (session != null)
            session.setAgentName(msg.getAgentName());

        return null;
    }

    @Override
    public WorkerResponse processResponse(RspList<Object> responses) {

        return null;
    }

}
