/*
 * Lazily created singleton that starts and stops the notification pool and queues a new checker
 * each time a check is requested. start and shutdown are synchronized, and the started flag makes
 * repeated calls do nothing. addWorkerToCheckQueue needs start to have run first, because
 * notificationService stays null until then.
 */
package com.evtenia.ga.agent.notification;

import java.util.concurrent.atomic.AtomicLong;

public class AgentNotificationRuntime 
{
	private AgentNotificationService notificationService = null;
	private boolean started = false;
	/**
	 * Shared counter that gives every checker a distinct, increasing id for ordering in the pool's
	 * priority queue.
	 */
	public static AtomicLong uniqueId = new AtomicLong();
	
	private AgentNotificationRuntime()
	{
	}

    private static class NotificationRuntimeHolder 
    {
        public static final AgentNotificationRuntime INSTANCE = new AgentNotificationRuntime();
    }

    public final static AgentNotificationRuntime getInstance()
    {
        return NotificationRuntimeHolder.INSTANCE;
    }
    
    public synchronized void start()
    {
    	if(started)
    		return;
    	
    	initializeService();
    	
    	started = true;
    }
    
    private synchronized void initializeService()
    {
    	notificationService = AgentNotificationService.getInstance();
    }
    
    public synchronized void shutdown()
    {
    	if(!started)
    		return;
    	
    	// shutdownNow interrupts the running checker and discards those still queued.
    	notificationService.shutdownNow();
    	
    	started = false;
    }
    
    public void addWorkerToCheckQueue()
    {
    	AgentNotificationChecker checker = new AgentNotificationChecker();
    	checker.setUniqueId(uniqueId.incrementAndGet());
		// The checker is registered as queued before execute, so beforeExecute finds the entry it
		// moves into the active map.
		notificationService.addWorkerToQueue(checker);
		notificationService.execute(checker);
    }
    
    public boolean isStarted() {
		return started;
	}
}
