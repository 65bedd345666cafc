/*
 * Keeps entries under generated numeric ids and expires any that go unused beyond their time to
 * live. A single shared instance runs a timer that sweeps all entries every 30 seconds, starting
 * at once. Each lookup refreshes an entry's deadline. Lookups and additions share the read lock,
 * and the sweep takes the write lock so that it runs alone.
 */
package com.evtenia.ga.core.conmanager;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ExpiringEntryManager {
	private AtomicLong idGenerator=null;
	private ConcurrentMap<Long,TimedEntry> map=null;
	private ReentrantReadWriteLock lock=null;
	private Timer timer=null;
	
	public static ExpiringEntryManager getInstance() {
		return ConnectionManagerHolder.INSTANCE;
	}
	
	private static class ConnectionManagerHolder {
		public static ExpiringEntryManager INSTANCE=new ExpiringEntryManager();
	}
	
	private ExpiringEntryManager() {
		// Ids start at 100 and are handed out atomically, so concurrent additions never share an
		// id.
		idGenerator=new AtomicLong(100);
		map=new ConcurrentHashMap<Long,TimedEntry>();
		lock=new ReentrantReadWriteLock();
		timer=new Timer();
		
		// check for expired entries every 30 seconds
		timer.scheduleAtFixedRate(new ExpirationTask(),0,30000L);
	}

	/**
	 * Returns null for an unknown or already removed id. A hit pushes the entry's deadline
	 * forward.
	 */
	public ManagedEntry getManagedEntry(long id) {
		Lock l=lock.readLock();
		
		try {
			l.lock();
			TimedEntry e=map.get(id);
			
			if (e==null)
				return null;
			return e.getManagedEntry();
		} finally {
			l.unlock();
		}
	}
	
	public long addEntry(ManagedEntry e,long timeToLive) {
		Lock l=lock.readLock();
		
		try {
			l.lock();
			
			Long id=idGenerator.getAndIncrement();
			map.put(id,new TimedEntry(timeToLive,e));
			return id;
		} finally {
			l.unlock();
		}
	}
	
	/**
	 * The deadline is the current time plus ttl, reset on each access. An entry added at t with
	 * ttl 60000 expires at the first sweep after t+60000, so it can live up to 30 seconds longer.
	 */
	private class TimedEntry {
		private ManagedEntry entry=null;
		private long ttl=0,expiration=0;
		
		public TimedEntry(long ttl,ManagedEntry entry) {
			this.ttl=ttl;
			this.entry=entry;
			
			expiration=System.currentTimeMillis()+ttl;
		}
		
		public boolean tryExpire() {
			// The comparison is strict, so an entry exactly at its deadline survives this sweep.
			if (expiration<System.currentTimeMillis()) {
				entry.expire();
				return true;
			}
			return false;
		}
		
		private void refresh() {
			expiration=System.currentTimeMillis()+ttl;
		}
		
		public ManagedEntry getManagedEntry() {
			refresh();
			return entry;
		}
	}
	
	private class ExpirationTask extends TimerTask {
		@Override
		public void run() {
			Lock l=lock.writeLock();
			
			try {
				l.lock();
				Iterator<Map.Entry<Long,TimedEntry>> iter=
						map.entrySet().iterator();
				
				while(iter.hasNext()) {
					Map.Entry<Long,TimedEntry> item=iter.next();
					// expire is called on the entry before it leaves the map.
					if (item.getValue().tryExpire())
						map.remove(item.getKey());
				}
			} finally {
				l.unlock();
			}
		}
	}
}
