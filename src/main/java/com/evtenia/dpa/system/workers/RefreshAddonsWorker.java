/*
 * Refreshes this node's addon cache with the addon ids and the action carried by a
 * RefreshAddonsMessage; processResponse builds nothing from replies and returns null.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.RefreshAddonsMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.addon.AddonCache;

import org.jgroups.util.RspList;

/**
 * 
 * This system worker is responsible to refresh the list of active addons.
 * 
 */
public final class RefreshAddonsWorker extends AbstractSystemWorker
{
    private RefreshAddonsWorker()
    {
        super("Refresh Addons");
    }
     
    private static class RefreshAddonWorkerHolder
    { 
        public static final RefreshAddonsWorker INSTANCE = new RefreshAddonsWorker();
    }
    
    public static RefreshAddonsWorker getInstance() 
    {
        return RefreshAddonWorkerHolder.INSTANCE;
    }
    
    @Override
    public WorkerResponse execute(final SystemMessage inMessage)
    {
        // The cast needs a RefreshAddonsMessage, and any other SystemMessage subtype throws
        // ClassCastException here. The refresh uses the admin interface locale, and execute
        // returns null instead of a WorkerResponse.
        RefreshAddonsMessage msg = (RefreshAddonsMessage)inMessage;
        AddonCache.getInstance().refresh(msg.getAddonIds(),msg.getAction(),SystemInfo.getAdminInterfaceLocale());
        return null;
    }

    @Override
    public WorkerResponse processResponse(RspList<Object> inList)
    {
        return null;
    }
}
