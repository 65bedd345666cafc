/*
 * Reinitializes this node's part in the global log index through
 * GlobalLogIndexManager.initParticipant and reports the outcome in a WorkerResponse.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.index.GlobalLogIndexManager;

import org.jgroups.util.RspList;

/**
 * 
 * This system worker is responsible to reload the global log.
 * 
 */
public class ReloadGlobalLogWorker extends AbstractSystemWorker
{
    private ReloadGlobalLogWorker()
    {
        super("Reload Global Log");
    }
     
    private static class ReloadGlobalLogWorkerHolder
    { 
        public static final ReloadGlobalLogWorker INSTANCE = new ReloadGlobalLogWorker();
    }
    
    public static final ReloadGlobalLogWorker getInstance() 
    {
        return ReloadGlobalLogWorkerHolder.INSTANCE;
    }
    
    @Override
    public WorkerResponse execute(final SystemMessage inMessage)
    {    
        WorkerResponse response = new WorkerResponse();
        // An Exception from initParticipant is stored on the response instead of being thrown. The
        // caller always gets a non-null response and must check it for an exception.
        try
        {
            GlobalLogIndexManager.getInstance().initParticipant();
        }
        
        catch (Exception ex)
        {
            response.setException(ex);
        }        
        return response;
    }

    @Override
    public WorkerResponse processResponse(RspList<Object> inList)
    {
        // No combined result is built from other nodes' replies, and this returns null.
        return null;
    }

}
