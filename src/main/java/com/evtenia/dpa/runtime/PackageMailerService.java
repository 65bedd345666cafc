/*
 * Schedules package workers on a pool sized by the SMTP connection limit and maps each scheduled
 * future to its worker. firePackageMailer adds an entry when it schedules a worker. afterExecute
 * removes the entry when the run ends. It reschedules the worker after RETRY_INTERVAL seconds if
 * the worker asks for a retry and has made fewer than three attempts.
 */
package com.evtenia.dpa.runtime;

import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.dpa.DPASettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PackageMailerService extends ScheduledThreadPoolExecutor {

	// contiene i worker attivi mappati sulla ScheduledFuture associata al
	// thread
	private Map<ScheduledFuture<?>, PackageMailerWorker> activeWorkers = null;

	public PackageMailerService() {

		super(DPASettings.getCurrentSettings().getSmtpMaxConnections(),
				new CustomThreadFactory("secureMail-packageMailer", false));

		this.activeWorkers = Collections
				.synchronizedMap(new HashMap<ScheduledFuture<?>, PackageMailerWorker>(
						5));
	}

	public Map<ScheduledFuture<?>, PackageMailerWorker> getActiveWorkers() {
		return activeWorkers;
	}

	public void firePackageMailer(PackageMailerWorker worker, int delay,
			TimeUnit unit) {

		// The lock covers both schedule and put, so a zero-delay worker cannot finish and reach
		// afterExecute before its entry exists.
		synchronized (activeWorkers) {
			ScheduledFuture<?> future = schedule(worker, delay, unit);

			activeWorkers.put(future, worker);
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {

		super.afterExecute(r, t);

		PackageMailerWorker worker;
		synchronized (activeWorkers) {
			// r is the scheduled task object that schedule returned, so it matches the key stored
			// in firePackageMailer.
			worker = activeWorkers.get(r);
			activeWorkers.remove(r);
		}

		// For example, a worker that wants a retry is queued again at 2 attempts but dropped at 3.
		if (worker.shouldRetry() && worker.getPackageMailerAttempts() < 3)
			firePackageMailer(worker, PackageMailerRuntime.RETRY_INTERVAL,
					TimeUnit.SECONDS);
	}

}
