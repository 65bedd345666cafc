/*
 * Provides one process-wide lock so that only one LDAP sync runs at a time. Callers either block
 * or try once, and the lock type of the last successful acquisition is recorded.
 */
package com.evtenia.dpa.ldap.sync;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class implementing a synchronization mechanism for a single LDAP
 * server sync process.
 *
 */
public class LDAPSyncLock {

	public enum LockType { SYNC };
	
	private Lock lock = null;
	private LockType lockType = null;
	
	private LDAPSyncLock() {
		lock = new ReentrantLock();
		lockType = null;
	}
	
    /**
     * The holder class is initialized by the JVM on first use, which creates the single instance
     * lazily and thread-safely.
     */
    private static class LDAPSyncLockHolder {
        public static final LDAPSyncLock INSTANCE = new LDAPSyncLock();
    }
	
    public static LDAPSyncLock getInstance() {
        return LDAPSyncLockHolder.INSTANCE; 
    }
	
    public synchronized void lock(LockType lockType) { 
    	this.lock(lockType, true);
    }
    
    public synchronized boolean lock(LockType lockType,boolean wait) {
    	if(wait) {
    		lock.lock();
    		this.lockType = lockType;
    		return true;
    	}
    	if(lock.tryLock()) {
    		this.lockType = lockType;
    		return true;
    	}
    	return false;
    }

    public void unlock() { lock.unlock(); }
    
    public LockType getLockType() { return lockType; }

}
