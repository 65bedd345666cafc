package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementDefinition;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEngine;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEvent;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the service level agreement engine in step with the day. At the end of the day the
 * events still open are closed (reported as missed). At the start of the day, at startup and
 * after an agreement was created or changed, every active agreement that applies today and
 * whose window has not ended yet gets today's event, unless it has one already.
 */
public class ServiceLevelAgreementMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementMonitor.class);

	/**
	 * Why the agreements are processed.
	 */
	public static enum ServiceLevelAgreementMonitorType
	{
		START_OF_DAY,
		END_OF_DAY,
		STARTUP,
		CREATE,
		UPDATE
	}

	/**
	 * Fixed at construction. One instance always does the same kind of pass.
	 */
	private final ServiceLevelAgreementMonitorType type;

	public ServiceLevelAgreementMonitor(ServiceLevelAgreementMonitorType type)
	{
		this.type = type;
	}

	public void run()
	{
		if (!ClusterManager.getInstance().isMaster())
			return;
		// processServiceLevelAgreements has no coordinator check of its own, so a direct call runs
		// on any node.
		processServiceLevelAgreements();
	}

	public void processServiceLevelAgreements()
	{
		ServiceLevelAgreementEngine engine = ServiceLevelAgreementEngine.getInstance();
		try
		{
			// The end-of-day pass only closes events and never creates them.
			if (type == ServiceLevelAgreementMonitorType.END_OF_DAY)
			{
				engine.cleanupServiceLevelAgreementEvents(LocalDateTime.now());
				return;
			}

			engine.updateServiceLevelAgreementEvents();

			LocalDate today = LocalDate.now();
			LocalTime now = LocalTime.now();
			for (ServiceLevelAgreementVO sla : ServiceLevelAgreementAPI.getActiveServiceLevelAgreements())
			{
				// Agreements of the monitor category get no daily event from this pass.
				if (ServiceLevelAgreementCategory.MONITOR.equals(sla.getCategory()))
					continue;
				// An agreement that already has an event scheduled or queued is passed over. This
				// makes repeated passes on the same day (startup, create, update) add no
				// duplicates.
				if (engine.isServiceLevelAgreementEventScheduled(sla.getId()) || engine.isServiceLevelAgreementEventQueued(sla.getId()))
					continue;
				try
				{
					ServiceLevelAgreementDefinition definition = ServiceLevelAgreementUtilities
						.getServiceLevelAgreementDefintion(sla.getServiceLevelAgreementDefinitionXml());
					// java.time numbers the days Monday 1 to Sunday 7, and that numbering is what
					// goes to isValidDayOfWeek.
					if (!ServiceLevelAgreementUtilities.isValidDayOfWeek(today.getDayOfWeek().getValue(), definition.getDaysToRun()))
						continue;
					// The window ends at or before now, so no event is made for today. With a
					// window of 08:00 to 17:00, a pass at 17:00 skips it, while a pass at 12:00
					// creates an event whose start is already past.
					if (!now.isBefore(definition.getEndLocalTime()))
						continue;

					ServiceLevelAgreementEvent event = engine.createServiceLevelAgreementEvent(
						today.atTime(definition.getStartLocalTime()), today.atTime(definition.getEndLocalTime()), sla, false);
					// A null event is not scheduled.
					if (event != null)
						engine.scheduleServiceLevelAgreementEvent(event);
				}
				catch (Throwable t)
				{
					// One agreement that fails is logged by name, and the rest are still
					// processed.
					LOGGER.error(MessageFormat.format(SchedulerMessages.getSystemString("error.serviceLevelAgreement"), sla.getName()), t);
				}
			}
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
