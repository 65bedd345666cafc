/*
 * Takes the user ids from a RefreshVirtualFolderCacheMessage and removes each user's entry from
 * the VirtualFolderCache singleton. Nothing is reloaded here.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.RefreshVirtualFolderCacheMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.virtualfiles.VirtualFolderCache;

import org.jgroups.util.RspList;

/**
 * 
 * This system worker is responsible to remove one or more user entries from the virtual folder cache.
 * 
 */
public class RefreshVirtualFolderCacheWorker extends AbstractSystemWorker
{
    private RefreshVirtualFolderCacheWorker()
    {
        super("Refresh Web User Virtual Files");
    }
     
    private static class RefreshVirtualFolderCacheWorkerHolder
    { 
        public static final RefreshVirtualFolderCacheWorker INSTANCE = new RefreshVirtualFolderCacheWorker();
    }
    
    public static RefreshVirtualFolderCacheWorker getInstance() 
    {
        return RefreshVirtualFolderCacheWorkerHolder.INSTANCE;
    }
    
    @Override
    public WorkerResponse execute(final SystemMessage inMessage)
    {
        RefreshVirtualFolderCacheMessage msg = (RefreshVirtualFolderCacheMessage)inMessage;
        // Ids are removed one at a time in list order, and an empty list changes nothing. The cast
        // above throws ClassCastException for any other message type.
        for (int id : msg.getUserIds())
            VirtualFolderCache.getInstance().remove(id);
        // Returns null rather than a WorkerResponse.
        return null;
    }

    @Override
    public WorkerResponse processResponse(RspList<Object> inList)
    {
        return null;
    }
}
