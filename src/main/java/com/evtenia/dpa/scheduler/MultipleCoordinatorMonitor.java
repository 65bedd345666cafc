package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.system.ActiveSystemVO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In a cluster, the coordinator checks every few minutes whether another active system also
 * takes itself for the coordinator (a split cluster), and raises the alert while it does.
 */
public class MultipleCoordinatorMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(MultipleCoordinatorMonitor.class);

	public void run()
	{
		try
		{
			// Only the coordinator of a cluster checks, so at most one node raises the alert.
			if (!SystemInfo.isClusterEnabled() || !ClusterManager.getInstance().isMaster())
				return;

			List<ActiveSystemVO> alive = new ArrayList<ActiveSystemVO>();
			int coordinators = 0;
			for (ActiveSystemVO system : SystemAPI.getActiveSystems(new SystemSession(), false))
			{
				// Inactive systems are neither counted nor listed in the alert.
				if (!system.isActive())
					continue;
				alive.add(system);
				if (system.isMaster())
					coordinators++;
			}
			// One coordinator is the normal case; two or more active ones mean the cluster has
			// split.
			if (coordinators > 1)
			{
				LOGGER.warn(SchedulerMessages.getSystemString("warn.multipleCoordinators"));
				SystemAlertWorker.getInstance().alertMultipleCoordinators(alive);
			}
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
