/*
 * Single-thread pool that runs AgentNotificationChecker tasks and tracks which are waiting and
 * which are running. Callers register a checker in queuedWorkers and then execute it.
 * beforeExecute moves it into activeWorkers, and afterExecute removes it from there, so the two
 * maps show pending and in-flight checks by id. Both maps are synchronized and sorted by id.
 */
package com.evtenia.ga.agent.notification;

import com.evtenia.commons.CustomThreadFactory;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AgentNotificationService extends ThreadPoolExecutor
{
	private Map<Long,AgentNotificationChecker> activeWorkers = null;
	private Map<Long,AgentNotificationChecker> queuedWorkers = null;
	
	private static class AgentNotificationServiceHolder 
    { 
        public static final AgentNotificationService INSTANCE = new AgentNotificationService();
    }

    public static final AgentNotificationService getInstance() 
    {
        return AgentNotificationServiceHolder.INSTANCE;
    }
	
	private AgentNotificationService()
	{
		// PriorityBlockingQueue grows past its initial capacity of 1 and orders checkers by
		// compareTo. Daemon threads are used, and with allowCoreThreadTimeOut the single thread
		// ends after 900 idle seconds.
		super(1,1,900L,TimeUnit.SECONDS,new PriorityBlockingQueue<Runnable>(1),new CustomThreadFactory("agent-notifications",true));
		allowCoreThreadTimeOut(true);
		activeWorkers = Collections.synchronizedMap(new TreeMap<Long,AgentNotificationChecker>());
		queuedWorkers = Collections.synchronizedMap(new TreeMap<Long,AgentNotificationChecker>());
	}
	
	@Override
	protected void beforeExecute(Thread t, Runnable r) 
	{
		// The cast holds only for AgentNotificationChecker tasks; any other Runnable throws
		// ClassCastException here.
		AgentNotificationChecker checker = (AgentNotificationChecker)r;
		queuedWorkers.remove(Long.valueOf(checker.getUniqueId()));
		activeWorkers.put(checker.getUniqueId(), checker);
		super.beforeExecute(t, r);
	}
	
	@Override
    protected void afterExecute(Runnable r, Throwable t) 
	{
        super.afterExecute(r, t);
        AgentNotificationChecker checker = (AgentNotificationChecker)r;
        // Runs even when the checker threw, because the pool calls afterExecute in either case.
        activeWorkers.remove(Long.valueOf(checker.getUniqueId()));
    }

	public Map<Long,AgentNotificationChecker> getActiveWorkers()
	{
		return activeWorkers;
	}
	
	public void addWorkerToQueue(AgentNotificationChecker checker)
	{
		queuedWorkers.put(checker.getUniqueId(), checker);
	}
	
	public Map<Long,AgentNotificationChecker> getQueuedWorkers()
	{
		return queuedWorkers;
	}
	
	public int getQueuedWorkerCount()
	{
		return queuedWorkers.size();
	}
}
