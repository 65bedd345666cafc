/*
 * Wraps an AgentSession as an ActiveSession, giving each wrapped session a new random tracking id
 * and passing kill on to the agent session.
 */
package com.evtenia.ga.agent.server;

import com.evtenia.dpa.services.ActiveSession;

import java.util.UUID;

public class AgentActiveSession extends ActiveSession
{
    private static final long serialVersionUID = 6216249896597824020L;
    private AgentSession session= null;
    
    @Override
    public void setWrappedSession(Object session) {
        this.session= (AgentSession)session;
        super.setWrappedSession(session);
        super.setTrackingId(UUID.randomUUID().toString());
    }
    
    @Override
    public void kill() {
        // Relies on setWrappedSession having been called first, since the field starts as null.
        session.kill();
    }
}
