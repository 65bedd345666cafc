package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.projects.runtime.Runtime;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The project scheduler: every minute (on the cluster's coordinator) submits the active
 * schedules whose next fire time has come, to this system's run engine or to their agent or agent
 * group, and moves each on to its next fire time after now (holiday rules applied).
 */
public class ScheduledProjectMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ScheduledProjectMonitor.class);

	/**
	 * A schedule this late (milliseconds) when the scheduler starts has missed its run.
	 */
	private static final long MISFIRE_THRESHOLD = 60L * 1000L;

	/**
	 * At startup, the schedules that missed their run while the system was down are not run late:
	 * each is counted as a misfire and moved on to its first fire time from now.
	 */
	public void init()
	{
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			SystemSession session = new SystemSession();
			// The cutoff is 60,000 ms before now, so a schedule due within the last minute is left
			// to run.
			List<ScheduledJobVO> misfired = SchedulerAPI.getMisfiredSchedules(session, System.currentTimeMillis() - MISFIRE_THRESHOLD);
			List<ScheduledJobVO> updated = new ArrayList<ScheduledJobVO>(misfired.size());
			for (ScheduledJobVO vo : misfired)
			{
				try
				{
					// This changes vo in place: it sets the next fire time with the holiday rule
					// and the original next fire time without it.
					TriggerUtilities.getFirstFireTime(vo);
					vo.setNumMisfires(vo.getNumMisfires() + 1);
					updated.add(vo);
					LOGGER.warn(MessageFormat.format(SchedulerMessages.getSystemString("warn.scheduleMisfired"), vo.getName()));
				}
				catch (Throwable t)
				{
					// A schedule whose definition fails is logged and not updated. The rest are
					// still saved.
					LOGGER.error(MessageFormat.format(SchedulerMessages.getSystemString("error.submitJob"), vo.getName()), t);
				}
			}
			if (!updated.isEmpty())
				SchedulerAPI.updateMisfiredSchedules(session, updated);
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}

	public void run()
	{
		if (!ClusterManager.getInstance().isMaster())
			return;

		SystemSession session = new SystemSession();
		try
		{
			// Schedules that run on this system pass false. Agent schedules pass true and go to
			// their agent or agent group.
			for (ScheduledJobVO vo : SchedulerAPI.getMFTSchedulesDue(session))
				submit(session, vo, false);
			for (ScheduledJobVO vo : SchedulerAPI.getAgentSchedulesDue(session))
				submit(session, vo, true);
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}

	private void submit(SystemSession session, ScheduledJobVO vo, boolean agent)
	{
		// Now is read before submitting, so a slow submission does not make the loop below skip
		// fire times that came due during it.
		long now = System.currentTimeMillis();
		try
		{
			if (agent)
			{
				// An agent id above 0 targets that agent. Otherwise the agent group id names the
				// target.
				boolean isAgent = vo.getAgentId() > 0;
				int categoryId = CategoryAPI.getRootCategory(vo.getAgentId(), vo.getAgentGroupId(), isAgent, vo.getDomain()).getId();
				Runtime.getInstance().submitAgentProject(vo, categoryId, DPASettings.getCurrentSettings().getSystemLogLocale());
				LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.submitAgentJob"), vo.getName(),
					vo.getProjectLocation(), vo.getRunUser()));
			}
			else
			{
				long id = Runtime.getInstance().submitProject(vo);
				// An id of 0 or less means the run engine did not take the job. The schedule still
				// moves on below.
				if (id > 0)
					LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.submitJob"), String.valueOf(id),
						vo.getName(), vo.getProjectLocation(), vo.getRunUser()));
				else
					LOGGER.error(MessageFormat.format(SchedulerMessages.getSystemString("error.submitJob"), vo.getName()));
			}
		}
		catch (Throwable t)
		{
			LOGGER.error(MessageFormat.format(SchedulerMessages.getSystemString("error.submitJob"), vo.getName()), t);
		}

		// the schedule moves on whether or not the submission worked, so it is not retried every
		// minute; fire times missed meanwhile are skipped
		try
		{
			// Every 5 minutes, next fire 10:00, now 10:12: steps go to 10:05, 10:10 and then
			// 10:15, so 10:05 and 10:10 are skipped. -1 (no fire time left) ends the loop.
			TriggerUtilities.getNextFireTime(vo);
			while (vo.getNextFireTime() != -1 && vo.getNextFireTime() <= now)
				TriggerUtilities.getNextFireTime(vo);
			// The previous fire time records when the schedule was submitted, not when it was due.
			vo.setPreviousFireTime(now);
			vo.setNumFires(vo.getNumFires() + 1);
			SchedulerAPI.updateJobOnRun(session, vo);
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
