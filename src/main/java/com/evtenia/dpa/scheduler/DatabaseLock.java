/*
 * Holds one process-wide ReentrantLock that backup, tuning and verification share, so only one of
 * these routines runs at a time. It also records which routine last acquired the lock, so a
 * refused caller can name the one that is running.
 */
package com.evtenia.dpa.scheduler;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DatabaseLock {
	private static DatabaseLock instance=null;
	private Lock lock=null;
	private LockType lockType=null;

	public enum LockType {BACKUP, TUNE, VERIFY};
	
	private DatabaseLock() {
		this.lock=new ReentrantLock();
		this.lockType=null;
	}
	
	public static synchronized DatabaseLock getInstance() {
		if (instance==null) {
			synchronized (DatabaseLock.class) {
				if (instance==null)
					instance=new DatabaseLock();
			}
		}
		return instance;
	}
	
	public void lock(LockType lockType) {
		lock(lockType,true);
	}

	public boolean lock(LockType lockType, boolean waitFor) {
		if (waitFor) {
			lock.lock();
			// lockType is not cleared by unlock, so after a release it still names the last
			// holder.
			this.lockType=lockType;
			return true;
		}
		
		if (lock.tryLock()) {
			this.lockType=lockType;
			return true;
		}
		
		return false;
	}
	
	/**
	 * The lock is reentrant, so each successful lock call must be matched by its own unlock.
	 */
	public void unlock() {
		this.lock.unlock();
	}

	public LockType getLockType() {
		return lockType;
	}
}
