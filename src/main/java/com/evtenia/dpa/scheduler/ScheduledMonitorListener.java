package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.runtime.MonitorRuntime;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The monitor scheduler: every few seconds (on the cluster's coordinator) marks the active
 * monitors of this system whose next fire time has come as queued and hands them to the monitor
 * run engine, which moves each on to its next fire time when it has run.
 */
public class ScheduledMonitorListener implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledMonitorListener.class);

	/**
	 * A monitor this late (milliseconds) when the scheduler starts has missed its run.
	 */
	private static final long MISFIRE_THRESHOLD = 60L * 1000L;

	/**
	 * At startup, the monitors that missed their run while the system was down are counted as
	 * misfires and moved on to their first fire time from now.
	 */
	public void init()
	{
		// Only the cluster coordinator goes on, so each misfire is counted once for the whole
		// cluster and not once per node.
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			SystemSession session = new SystemSession();
			// The cutoff is 60,000 ms before now. A monitor due less than a minute ago is left to
			// the regular pass in run.
			List<MonitorVO> misfired = MonitorAPI.getMisfiredMonitors(session, System.currentTimeMillis() - MISFIRE_THRESHOLD);
			List<MonitorVO> updated = new ArrayList<MonitorVO>(misfired.size());
			for (MonitorVO vo : misfired)
			{
				try
				{
					Calendar next = TriggerUtilities.parseTriggerDefinition(vo.getTriggerDefinition()).getFirstFireTime();
					// When the trigger has no fire time left, the monitor gets -1.
					vo.setNextFireTime(next == null ? -1 : next.getTimeInMillis());
					vo.setNumMisfires(vo.getNumMisfires() + 1);
					updated.add(vo);
					LOGGER.warn(MessageFormat.format(SchedulerMessages.getSystemString("warn.monitorMisfired"), vo.getName()));
				}
				catch (Throwable t)
				{
					// A monitor whose definition fails is logged and left out of the update. The
					// others are still saved.
					LOGGER.error(t.getMessage(), t);
				}
			}
			if (!updated.isEmpty())
				MonitorAPI.updateMisfiredMonitors(session, updated);
		}
		catch (Throwable t)
		{
			// Everything is caught and logged so a failure never leaves this method.
			LOGGER.error(t.getMessage(), t);
		}
	}

	public void run()
	{
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			SystemSession session = new SystemSession();
			List<MonitorVO> due = MonitorAPI.getMonitorsDue(session);
			if (due.isEmpty())
				return;

			// All due monitors are marked queued in one call before any of them is handed to the
			// run engine.
			MonitorAPI.addMonitorsToQueue(session, due);
			for (MonitorVO vo : due)
			{
				// A monitor the run engine refuses is only logged here.
				if (!MonitorRuntime.getInstance().submitMonitor(vo))
					LOGGER.warn(MessageFormat.format(SchedulerMessages.getSystemString("warn.monitorNotSubmitted"), vo.getName()));
			}
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
