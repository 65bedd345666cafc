/*
 * Collects this node's SAML assertion cache entries for a cluster peer. The message selects the
 * admin cache, the web user cache or both. Each chosen cache's entry list is stored in a map under
 * an integer source key, and the map becomes the response value.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.PopulateSAMLIDCacheMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.saml.ExpiringAssertion;
import com.evtenia.ga.core.saml.SAMLAssertionCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgroups.util.RspList;

public class PopulateSAMLIDCacheWorker extends AbstractSystemWorker {

	private PopulateSAMLIDCacheWorker() {
		super("Populate SAML Assertion ID Cache");
	}
	
    private static class PopulateSAMLIDCacheWorkerHolder { 
        public static final PopulateSAMLIDCacheWorker INSTANCE = new PopulateSAMLIDCacheWorker();
    }

    public static PopulateSAMLIDCacheWorker getInstance() {
        return PopulateSAMLIDCacheWorkerHolder.INSTANCE;
    }
    
	@Override
	public WorkerResponse execute(SystemMessage w) {
		PopulateSAMLIDCacheMessage m = (PopulateSAMLIDCacheMessage)w;
		
		//Key is the source (0 = admin, 1 = web user);
		//Value is all entries in that SAML cache (the list of its assertions)
		Map<Integer, List<ExpiringAssertion>> map = new HashMap<Integer, List<ExpiringAssertion>>(2);
		WorkerResponse wr = new WorkerResponse();
		
		// Only requested caches get a key, so if neither flag is set the response value is an
		// empty map, not null.
		if (m.isIncludeAdmin()) {
			List<ExpiringAssertion> cache = SAMLAssertionCache.getAdminInstance().getEntries();
			// Key 0 marks admin entries; the caller must read them back under this same key.
			map.put(Integer.valueOf(0), cache);
		}
		if (m.isIncludeWeb()) {
			List<ExpiringAssertion> cache = SAMLAssertionCache.getWebUserInstance().getEntries();
			// Key 1 marks web user entries, separate from the admin key so both can travel in one
			// map.
			map.put(Integer.valueOf(1), cache);
		}
		wr.setValue(map);
		
		return wr;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		// Delegates to SystemWorkerUtilities.processSingleResponse, passing this worker's name.
		return SystemWorkerUtilities.processSingleResponse(responses, getWorkerName());
	}
}
