/*
 * Wraps a ThreadPoolExecutor whose threads come from CustomThreadFactory and whose hand-off queue
 * stores no tasks, so each submitted task needs an idle or newly created thread.
 */
package com.evtenia.ga.agent;

import com.evtenia.commons.CustomThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AgentServerExecutorService 
{
	private ExecutorService service = null;
	
	public AgentServerExecutorService(int coreSize,int maxSize,long keepAlive,
			String threadNamePrefix,boolean daemon)
	{
		// A SynchronousQueue holds nothing, so once maxSize threads are busy, execute throws
		// RejectedExecutionException under the default policy; threads above coreSize end after
		// keepAlive idle seconds.
		this.service = new ThreadPoolExecutor(coreSize,maxSize,keepAlive,TimeUnit.SECONDS,
							new SynchronousQueue<Runnable>(),new CustomThreadFactory(threadNamePrefix,daemon));
	}
	
	public ExecutorService getService()
	{
		return service;
	}
}
