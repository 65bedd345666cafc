package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;

import java.text.MessageFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches the memory this JVM uses, once a minute on its own thread, and raises the JVM memory
 * alert when the memory still available (maximum less used) falls below the threshold of the
 * system alert settings (in MB). One alert goes out each time it falls below; it must rise to the
 * threshold again before another goes out.
 */
public class JVMMemoryMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(JVMMemoryMonitor.class);
	private static final long MB = 1024L * 1024L;
	private static JVMMemoryMonitor instance = null;

	private ScheduledExecutorService executor = null;
	private boolean alerted = false;

	private JVMMemoryMonitor()
	{
	}

	public static synchronized JVMMemoryMonitor getInstance()
	{
		if (instance == null)
			instance = new JVMMemoryMonitor();
		return instance;
	}

	/**
	 * Starts watching; a second call while it runs does nothing.
	 */
	public synchronized void execute()
	{
		// Keeps a second call from starting a second thread.
		if (executor != null)
			return;
		executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread thread = new Thread(runnable, "jvm-memory-monitor");
			// As a daemon thread it does not keep the JVM from exiting.
			thread.setDaemon(true);
			return thread;
		});
		// The first check comes 60 s after start; with a fixed delay, a slow check is never
		// overlapped by the next.
		executor.scheduleWithFixedDelay(this, 60, 60, java.util.concurrent.TimeUnit.SECONDS);
	}

	public synchronized void shutdown()
	{
		if (executor != null)
		{
			executor.shutdownNow();
			// Cleared so execute can start watching again.
			executor = null;
		}
	}

	public void run()
	{
		try
		{
			SystemAlertsSettings settings = SystemAlertsSettings.getInstance();
			if (!settings.shouldMonitorJVMMemory())
			{
				// Turning the check off clears the alert state, so it alerts again once turned
				// back on.
				alerted = false;
				return;
			}

			Runtime runtime = Runtime.getRuntime();
			// E.g. max 4096 MB and used 3900 MB leave 196 MB; with a 256 MB threshold this alerts.
			long used = (runtime.totalMemory() - runtime.freeMemory()) / MB;
			long max = runtime.maxMemory() / MB;
			if (max - used >= settings.getJVMMemoryThreshold())
			{
				// Rising back to the threshold allows the next drop to alert.
				alerted = false;
				return;
			}
			if (!alerted)
			{
				alerted = true;
				LOGGER.warn(MessageFormat.format(SchedulerMessages.getSystemString("warn.jvmMemory"), String.valueOf(used),
					String.valueOf(max)));
				SystemAlertWorker.getInstance().alertJVMMemory(used, max);
			}
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
