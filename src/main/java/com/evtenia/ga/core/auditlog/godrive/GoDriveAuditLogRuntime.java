/*
 * Owns the background scheduler that runs GoDriveAuditLogWorker, held in a process-wide singleton.
 * start builds a single-thread ScheduledThreadPoolExecutor and schedules the worker, and shutdown
 * stops it with shutdownNow. Because shutdown resets started, a later start builds a fresh
 * executor.
 */
package com.evtenia.ga.core.auditlog.godrive;

import com.evtenia.commons.CustomThreadFactory;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class GoDriveAuditLogRuntime
{

	private ScheduledThreadPoolExecutor service = null;
	private boolean started = false;
	public static AtomicLong uniqueId = new AtomicLong();

	/*******************************
	 * Constructor
	 ******************************/
	private GoDriveAuditLogRuntime()
	{
		;
	}

	/*******************************
	 * Runtime Instantiation
	 ******************************/
	private static class AuditLogQueueRuntimeHolder
	{
		/**
		 * The holder class is initialized on the first getInstance call, and JVM class
		 * initialization guarantees that the instance is created only once.
		 */
		public final static GoDriveAuditLogRuntime INSTANCE = new GoDriveAuditLogRuntime();
	}

	/*******************************
	 * Instantiation of class
	 ******************************/
	public final static GoDriveAuditLogRuntime getInstance()
	{
		return AuditLogQueueRuntimeHolder.INSTANCE;
	}

	/*******************************
	 * Public Methods
	 ******************************/

	public synchronized void start()
	{
		// A second start while already started does nothing, so only one executor is created.
		if(started)
			return;

		initializeExecutorService();
		started = true;
	}

	private synchronized void initializeExecutorService()
	{
		// Because the delay is fixed, the first run waits 60 seconds and each later run begins 60
		// seconds after the previous one finishes, so runs never overlap.
		this.service = new ScheduledThreadPoolExecutor(1, new CustomThreadFactory("GoDriveLogWorker"	, true));

		// Run the audit log worker every 60 seconds
		this.service.scheduleWithFixedDelay(new GoDriveAuditLogWorker(), 60, 60, TimeUnit.SECONDS);

	}

	public synchronized void shutdown()
	{
		if(!started)
			return;

		// shutdownNow interrupts a worker that is running and cancels the pending schedule.
		if(this.service != null)
			this.service.shutdownNow();

		started = false;
	}

	public boolean isStarted()
	{
		return this.started;
	}
}
