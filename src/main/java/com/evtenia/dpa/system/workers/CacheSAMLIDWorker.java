/*
 * Stores a SAML assertion carried in the message in one of two SAMLAssertionCache instances, admin
 * or web user. Nothing is returned, so execute and processResponse both return null.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.CacheSAMLIDMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.saml.SAMLAssertionCache;

import org.jgroups.util.RspList;

public class CacheSAMLIDWorker extends AbstractSystemWorker {

	private CacheSAMLIDWorker() {
		super("Cache SAML Assertion ID");
	}
	
	private static final class CacheSAMLIDWorkerHolder {
		public static final CacheSAMLIDWorker INSTANCE = new CacheSAMLIDWorker();
	}
	
	/**
	 * Expose the unique instance
	 * 
	 * @return	the unique instance
	 */
	public static CacheSAMLIDWorker getInstance() {
		return CacheSAMLIDWorkerHolder.INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		CacheSAMLIDMessage msg = (CacheSAMLIDMessage)message;
		// isAdminCache picks the cache: true sends the assertion to the admin instance and false
		// to the web-user instance, so the two caches stay separate.
		if(msg.isAdminCache()) {
			SAMLAssertionCache.getAdminInstance().put(msg.getAssertion());
		}
		else {
			SAMLAssertionCache.getWebUserInstance().put(msg.getAssertion());
		}
		
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return null;
	}
}
