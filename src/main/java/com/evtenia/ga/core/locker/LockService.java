/*
 * Hands out locks by string key: a cluster-wide lock from ClusterManager while connected,
 * otherwise one from a fixed pool of local striped locks.
 */
package com.evtenia.ga.core.locker;

import com.google.common.util.concurrent.Striped;
import com.evtenia.dpa.jgroups.ClusterManager;

import java.util.concurrent.locks.Lock;

public class LockService {

	private Striped<Lock> localLocks = null;
	
	private static class LockManagerHolder {
		public static final LockService INSTANCE = new LockService();
	}

	public final static LockService getInstance() {
		return LockManagerHolder.INSTANCE;
	}
	
	private LockService() {
		// Keys are mapped by hash onto 20480 shared locks, so different keys may contend for the
		// same lock.
		this.localLocks = Striped.lock(20480);
	}

	public Lock getLock(String key) {
		if (ClusterManager.getInstance().isConnected()) {
			return ClusterManager.getInstance().getLock(key);
		}
		
		return localLocks.get(key);
	}
	
	public Lock getLocalLock(String key) {
		return localLocks.get(key);
	}
}
