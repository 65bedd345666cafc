/*
 * Tracks the SLA events the program expects, keyed by SLA id, and turns incoming events into
 * workers for three services: an event service for typed events, a queue service that evaluates at
 * once, and a schedule service that evaluates after a delay. Callers register expectations with
 * addServiceLevelAgreementEvents, report arrivals through the submit overloads, refresh with
 * updateServiceLevelAgreementEvents after SLA changes, and at batch end call
 * cleanupServiceLevelAgreementEvents. The service fields stay null until start runs, so start must
 * come before any other engine call that touches them. Most public operations first check the
 * engine-enabled setting and, when it is off, only log a warning.
 */
package com.evtenia.ga.core.sla.runtime;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementDefinition;
import com.evtenia.ga.core.sla.ServiceLevelAgreementEventType;
import com.evtenia.ga.core.sla.ServiceLevelAgreementSettings;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementCache;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLevelAgreementEngine
{
	private static Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementEngine.class);
	/**
	 * Shared by every worker this engine creates; incrementAndGet makes the first id 1, and each
	 * submit or schedule call draws a new id.
	 */
	private static AtomicLong uniqueId = new AtomicLong();
	/**
	 * Set by initializeExecutorServices and reused across calls; each of the three services is
	 * obtained through its own getInstance.
	 */
	private ServiceLevelAgreementEventService serviceLevelAgreementEventThreadPoolExecutor = null;
	private ServiceLevelAgreementQueueService serviceLevelAgreementQueueThreadPoolExecutor = null;
	private ServiceLevelAgreementScheduleService serviceLevelAgreementScheduleThreadPoolExecutor = null;
	/**
	 * Keyed by SLA id, so at most one tracked event exists per SLA; a ConcurrentHashMap lets the
	 * loops below remove entries through their iterators without ConcurrentModificationException.
	 */
	private Map<Integer, ServiceLevelAgreementEvent> serviceLevelAgreementEvents = null;
	/**
	 * Read and written only inside the synchronized start and shutdown, which makes both calls
	 * idempotent.
	 */
	private boolean started = false;
	
	/**
	 * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
	 * initialization makes that creation thread-safe without locking.
	 */
	private static class ServiceLevelAgreementEngineHolder
	{
		public static final ServiceLevelAgreementEngine INSTANCE = new ServiceLevelAgreementEngine();
	}

	private ServiceLevelAgreementEngine()
	{
		serviceLevelAgreementEvents = new ConcurrentHashMap<>();
	}

	public static ServiceLevelAgreementEngine getInstance()
	{
		return ServiceLevelAgreementEngineHolder.INSTANCE;
	}

	/**
	 * A second call while started returns at once, so the services are looked up only once per
	 * start/shutdown cycle.
	 */
	public synchronized void start()
	{
		if (started)
		{
			return;
		}

		initializeExecutorServices();
		// Set only after the services are in place, so a failure during initialization leaves the
		// engine marked as not started.
		started = true;
	}

	/**
	 * After shutdown, started is false again, so a later start repeats the service lookups.
	 */
	public synchronized void shutdown()
	{
		if (!started)
		{
			return;
		}
		
		shutdownExecuterServices();
		started = false;
	}

	private synchronized void initializeExecutorServices()
	{
		serviceLevelAgreementEventThreadPoolExecutor = ServiceLevelAgreementEventService.getInstance();
		serviceLevelAgreementQueueThreadPoolExecutor = ServiceLevelAgreementQueueService.getInstance();
		serviceLevelAgreementScheduleThreadPoolExecutor = ServiceLevelAgreementScheduleService.getInstance();
		// Asks the schedule service to drop cancelled tasks from its work queue at cancel time;
		// update and cleanup cancel scheduled futures to retire superseded workers.
		serviceLevelAgreementScheduleThreadPoolExecutor.setRemoveOnCancelPolicy(true);
	}

	/**
	 * Each count is read before the matching shutdownNow, so the logs report the work being
	 * abandoned; the tracked-event map is only counted here, not cleared.
	 */
	private synchronized void shutdownExecuterServices()
	{
		if (serviceLevelAgreementEvents.size() > 0)
		{
			String message = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("info.endingEventServiceLevelAgreements"), serviceLevelAgreementEvents.size());
			LOGGER.info(message);
		}

		serviceLevelAgreementEventThreadPoolExecutor.shutdownNow();
		
		// Read into a local so the logged figure and the test use one value.
		int queuedWorkerCount = serviceLevelAgreementQueueThreadPoolExecutor.getQueuedWorkerCount();
		
		if (queuedWorkerCount > 0)
		{
			String message = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("info.endingQueuedServiceLevelAgreements"), queuedWorkerCount);
			LOGGER.info(message);
		}

		if (serviceLevelAgreementQueueThreadPoolExecutor.getActiveWorkerCount() > 0)
		{
			String message = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("info.endingActiveServiceLevelAgreements"), serviceLevelAgreementQueueThreadPoolExecutor.getActiveWorkerCount());
			LOGGER.info(message);
		}

		serviceLevelAgreementQueueThreadPoolExecutor.shutdownNow();

		int scheduledWorkerCount = serviceLevelAgreementScheduleThreadPoolExecutor.getScheduledWorkerCount();
		
		if (scheduledWorkerCount > 0)
		{
			String message = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("info.endingScheduledServiceLevelAgreements"), scheduledWorkerCount);
			LOGGER.info(message);
		}

		serviceLevelAgreementScheduleThreadPoolExecutor.shutdownNow();
	}
	
	
	/**
	 * Reconciles three stores with the active SLA list from the cache: tracked events, queued
	 * workers and scheduled workers. In each, an SLA no longer in the list is retired and an SLA
	 * still active is replaced when isUpdated reports a change. The contains calls rely on the
	 * equals of ServiceLevelAgreementVO.
	 */
	public void updateServiceLevelAgreementEvents()
	{
		if (ServiceLevelAgreementSettings.getInstance().isEngineEnabled())
		{
			List<ServiceLevelAgreementVO> activeServiceLevelAgreements = ServiceLevelAgreementCache.getInstance().getActiveServiceLevelAgreements();
			
			Iterator<HashMap.Entry<Integer, ServiceLevelAgreementEvent>> iterator = this.serviceLevelAgreementEvents.entrySet().iterator();
			
			while (iterator.hasNext())
			{
			    Map.Entry<Integer, ServiceLevelAgreementEvent> pair = iterator.next();
			    ServiceLevelAgreementEvent serviceLevelAgreementEvent = pair.getValue();
			    
			    // Inactive SLAs are not removed from the map; marking them SLA_UPDATED gives them
			    // a type, so submits by category skip them and cleanup does not report them as
			    // FILE_NOT_EXISTS.
			    if (!activeServiceLevelAgreements.contains(serviceLevelAgreementEvent.getServiceLevelAgreement()))
			    {
			    	serviceLevelAgreementEvent.setEventType(ServiceLevelAgreementEventType.SLA_UPDATED);
			    	String message = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("info.canceledServiceLevelAgreementEvent"), serviceLevelAgreementEvent.getServiceLevelAgreement().getName()); 
			    	LOGGER.info(message);
			    }
			    else
			    {
			    	// The fresh copy is looked up by SLA id; the tracked event keeps its type,
			    	// times and counts, and only its SLA object is swapped.
			    	ServiceLevelAgreementVO serviceLevelAgreementUpdated = ServiceLevelAgreementCache.getInstance().getServiceLevelAgreement(serviceLevelAgreementEvent.getSlaId());
			    	
			    	if (ServiceLevelAgreementUtilities.isUpdated(serviceLevelAgreementUpdated, serviceLevelAgreementEvent.getServiceLevelAgreement()))
			    	{
			    		serviceLevelAgreementEvent.setServiceLevelAgreement(serviceLevelAgreementUpdated);
			    	}
			    }
			}
			
			// The count check skips taking the lock when the queue is empty.
			if (this.serviceLevelAgreementQueueThreadPoolExecutor.getQueuedWorkerCount() > 0)
			{
				// Iterates while holding the queued-worker map's monitor, so other code that locks
				// the same object cannot change the map during the walk.
				synchronized (this.serviceLevelAgreementQueueThreadPoolExecutor.getQueuedWorkers())
		        {
					Iterator<HashMap.Entry<Long, ServiceLevelAgreementWorker>> workerIterator = this.serviceLevelAgreementQueueThreadPoolExecutor.getQueuedWorkers().entrySet().iterator();
					
					while (workerIterator.hasNext())
					{
					    Map.Entry<Long, ServiceLevelAgreementWorker> pair = workerIterator.next();
					    ServiceLevelAgreementWorker serviceLevelAgreementWorker = pair.getValue();
					    
					    if (!activeServiceLevelAgreements.contains(serviceLevelAgreementWorker.getSubmittedServiceLevelAgreement()))
					    {
					    	// Queued workers for retired SLAs are flagged, not removed; they stay
					    	// in the queue with the updated flag set.
					    	serviceLevelAgreementWorker.setUpdated(true);
					    	String message = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("info.canceledServiceLevelAgreementEvent"), serviceLevelAgreementWorker.getSubmittedServiceLevelAgreement().getName()); 
					    	LOGGER.info(message);
					    }
					    else
					    {
					    	ServiceLevelAgreementVO serviceLevelAgreementUpdated = ServiceLevelAgreementCache.getInstance().getServiceLevelAgreement(serviceLevelAgreementWorker.getSlaId());
					    	
					    	if (ServiceLevelAgreementUtilities.isUpdated(serviceLevelAgreementUpdated, serviceLevelAgreementWorker.getSubmittedServiceLevelAgreement()))
					    	{
					    		serviceLevelAgreementWorker.setSubmittedServiceLevelAgreement(serviceLevelAgreementUpdated);
					    	}
					    }
					}
		        }
			}
			
			if (this.serviceLevelAgreementScheduleThreadPoolExecutor.getScheduledWorkerCount() > 0)
			{
				// Same locking as the queued pass, on the map of scheduled futures to their
				// workers.
				synchronized (this.serviceLevelAgreementScheduleThreadPoolExecutor.getScheduledWorkers())
		        {
					Iterator<HashMap.Entry<ScheduledFuture<?>, ServiceLevelAgreementWorker>> workerIterator = this.serviceLevelAgreementScheduleThreadPoolExecutor.getScheduledWorkers().entrySet().iterator();
					
					while (workerIterator.hasNext())
			        {
						Map.Entry<ScheduledFuture<?>, ServiceLevelAgreementWorker> pair = workerIterator.next();
						ServiceLevelAgreementWorker serviceLevelAgreementWorker = pair.getValue();
						ScheduledFuture<?> runnable = pair.getKey();
	
						if (!activeServiceLevelAgreements.contains(serviceLevelAgreementWorker.getSubmittedServiceLevelAgreement()))
						{
							// cancel(false) does not interrupt a worker that is already running;
							// the entry is removed only when isDone shows the future has finished
							// or been cancelled, so a running worker keeps its entry.
							runnable.cancel(false);
							
							if (runnable.isDone())
							{
								workerIterator.remove();
							}
							
					    	String message = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("info.canceledServiceLevelAgreementEvent"), serviceLevelAgreementWorker.getSubmittedServiceLevelAgreement().getName()); 
					    	LOGGER.info(message);
						}
						else
						{
					    	ServiceLevelAgreementVO serviceLevelAgreementUpdated = ServiceLevelAgreementCache.getInstance().getServiceLevelAgreement(serviceLevelAgreementWorker.getSlaId());
					    	
					    	if (ServiceLevelAgreementUtilities.isUpdated(serviceLevelAgreementUpdated, serviceLevelAgreementWorker.getSubmittedServiceLevelAgreement()))
					    	{
								// A changed SLA is rescheduled as a new event built from the old
								// worker's event start and end times and the new definition.
								// fromSource is false, so later arrivals for it do not advance a
								// duplicate's count in submitServiceLevelAgreementEvent.
								ServiceLevelAgreementEvent serviceLevelAgreementEvent = createServiceLevelAgreementEvent(serviceLevelAgreementWorker.getEventStartTime(), serviceLevelAgreementWorker.getEventEndTime(), serviceLevelAgreementUpdated, false);

								// A null event means the new definition XML failed to decode; the
								// old future is still cancelled below, so that SLA then has no
								// scheduled worker.
								if (serviceLevelAgreementEvent != null)
								{
									scheduleServiceLevelAgreementEvent(serviceLevelAgreementEvent);
								}
								
								runnable.cancel(false);
								
								if (runnable.isDone())
								{
									workerIterator.remove();
								}
					    	}
						}
			        }
				}	 
			}
		}
		else
		{
			LOGGER.warn(ServiceLevelAgreementRuntimeMessages.getSystemString("warn.serviceLevelAgreementEngine.disabled"));
		}
	}	

	/**
	 * Looks up every SLA for the category object, domain and category and drops its tracked event
	 * by SLA id; ids that are not tracked are no-ops.
	 */
	public void removeServiceLevelAgreementEvent(long eventCategoryObjectId, int eventDomainId, String eventCategoryObjectName, ServiceLevelAgreementCategory serviceLevelAgreementCategory)
	{
		if (ServiceLevelAgreementSettings.getInstance().isEngineEnabled())
		{
			List<ServiceLevelAgreementVO> serviceLevelAgreements = ServiceLevelAgreementCache.getInstance().getServiceLevelAgreements(eventCategoryObjectId, eventDomainId, serviceLevelAgreementCategory);
			
			for (ServiceLevelAgreementVO serviceLevelAgreement : serviceLevelAgreements)
			{
				this.serviceLevelAgreementEvents.remove(serviceLevelAgreement.getId());
			}
		}
		else
		{
			LOGGER.warn(ServiceLevelAgreementRuntimeMessages.getSystemString("warn.serviceLevelAgreementEngine.disabled"));
		}
	}	
	
	/**
	 * Registers one untyped event per matching SLA.
	 */
	public void addServiceLevelAgreementEvents(long eventCategoryObjectId, int eventDomainId, ServiceLevelAgreementCategory serviceLevelAgreementCategory)
	{
		if (ServiceLevelAgreementSettings.getInstance().isEngineEnabled())
		{
			List<ServiceLevelAgreementVO> serviceLevelAgreements = ServiceLevelAgreementCache.getInstance().getServiceLevelAgreements(eventCategoryObjectId, eventDomainId, serviceLevelAgreementCategory);
			
			for (ServiceLevelAgreementVO serviceLevelAgreement : serviceLevelAgreements)
			{
				// putIfAbsent keeps an event that is already tracked, so repeated calls never
				// reset its type or SLA object.
				this.serviceLevelAgreementEvents.putIfAbsent(serviceLevelAgreement.getId(), new ServiceLevelAgreementEvent(serviceLevelAgreement));
			}
		}
		else
		{
			LOGGER.warn(ServiceLevelAgreementRuntimeMessages.getSystemString("warn.serviceLevelAgreementEngine.disabled"));
		}
	}

	/**
	 * Handles a project arrival: every PROJECT-category SLA for the object and domain whose
	 * day-of-week and time rules accept calendarDate becomes a new event with execution count 1
	 * and the calling project id. These events never enter the tracked map; they go to
	 * SystemWorkerDispatcher as one batch.
	 */
	public void submitServiceLevelAgreementEvents(long eventCategoryObjectId, int eventDomainId, String eventCategoryObjectName, int callingProjectId, LocalDateTime calendarDate)
	{
		if (ServiceLevelAgreementSettings.getInstance().isEngineEnabled())
		{
			List<ServiceLevelAgreementVO> serviceLevelAgreements = ServiceLevelAgreementCache.getInstance().getServiceLevelAgreements(eventCategoryObjectId, eventDomainId, ServiceLevelAgreementCategory.PROJECT);
			List<ServiceLevelAgreementEvent> serviceLevelAgreementEvents = new ArrayList<ServiceLevelAgreementEvent>();
			
			for (ServiceLevelAgreementVO serviceLevelAgreement : serviceLevelAgreements)
			{
				if (ServiceLevelAgreementUtilities.validDayOfWeekAndTime(serviceLevelAgreement, calendarDate))
				{
					// This overload sets start and end to calendarDate and marks the event as
					// coming from source; a null result means the definition XML failed to decode,
					// and that SLA is skipped.
					ServiceLevelAgreementEvent serviceLevelAgreementEvent = createServiceLevelAgreementEvent(calendarDate, serviceLevelAgreement);
					
					if (serviceLevelAgreementEvent != null)
					{
						serviceLevelAgreementEvent.setExecutionCount(1);
						serviceLevelAgreementEvent.setCallingProjectId(callingProjectId);
						serviceLevelAgreementEvents.add(serviceLevelAgreementEvent);
					}
				}
			}	
			
			// The dispatcher is called only when at least one SLA passed the day-of-week and time
			// check and decoded.
			if (CollectionsUtilities.isNotEmpty(serviceLevelAgreementEvents))
			{
				SystemWorkerDispatcher.submitServiceLevelAgreementEvents(serviceLevelAgreementEvents);
			}
		}
		else
		{
			LOGGER.warn(ServiceLevelAgreementRuntimeMessages.getSystemString("warn.serviceLevelAgreementEngine.disabled"));
		}
	}
	
	/**
	 * Same flow as the project overload, but for the given category and with no calling project id
	 * set on the events.
	 */
	public void submitServiceLevelAgreementEvents(long eventCategoryObjectId, int eventDomainId, String eventCategoryObjectName, ServiceLevelAgreementCategory serviceLevelAgreementCategory, LocalDateTime calendarDate)
	{
		if (ServiceLevelAgreementSettings.getInstance().isEngineEnabled())
		{
			List<ServiceLevelAgreementVO> serviceLevelAgreements = ServiceLevelAgreementCache.getInstance().getServiceLevelAgreements(eventCategoryObjectId, eventDomainId, serviceLevelAgreementCategory);
			List<ServiceLevelAgreementEvent> serviceLevelAgreementEvents = new ArrayList<ServiceLevelAgreementEvent>();
			
			for (ServiceLevelAgreementVO serviceLevelAgreement : serviceLevelAgreements)
			{
				if (ServiceLevelAgreementUtilities.validDayOfWeekAndTime(serviceLevelAgreement, calendarDate))
				{
					ServiceLevelAgreementEvent serviceLevelAgreementEvent = createServiceLevelAgreementEvent(calendarDate, serviceLevelAgreement);
					
					if (serviceLevelAgreementEvent != null)
					{
						serviceLevelAgreementEvent.setExecutionCount(1);
						serviceLevelAgreementEvents.add(serviceLevelAgreementEvent);
					}
				}
			}	
			
			if (CollectionsUtilities.isNotEmpty(serviceLevelAgreementEvents))
			{
				SystemWorkerDispatcher.submitServiceLevelAgreementEvents(serviceLevelAgreementEvents);
			}
		}
		else
		{
			LOGGER.warn(ServiceLevelAgreementRuntimeMessages.getSystemString("warn.serviceLevelAgreementEngine.disabled"));
		}
	}
	
	/**
	 * Uses calendarDate as both event start and end and marks the event as coming from source.
	 */
	public ServiceLevelAgreementEvent createServiceLevelAgreementEvent(LocalDateTime calendarDate, ServiceLevelAgreementVO serviceLevelAgreement)
	{
		return createServiceLevelAgreementEvent(calendarDate, calendarDate, serviceLevelAgreement, true);
	}
	
	/**
	 * Returns null, after logging, when the SLA's definition XML cannot be decoded, so every
	 * caller must null-check. The definition's run count becomes the expected execution count, and
	 * its start and end local times form the event's daily window; the schedule delay is later
	 * taken from that end time.
	 */
	public ServiceLevelAgreementEvent createServiceLevelAgreementEvent(LocalDateTime eventStartTime, LocalDateTime eventEndTime, ServiceLevelAgreementVO serviceLevelAgreement, boolean fromSource)
	{
		ServiceLevelAgreementDefinition serviceLevelAgreementDefinition = null;
		
		try
		{
			serviceLevelAgreementDefinition = ServiceLevelAgreementUtilities.getServiceLevelAgreementDefintion(serviceLevelAgreement.getServiceLevelAgreementDefinitionXml());
		}
		catch (DecodingException e)
		{
			String errorMessage = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("error.createServiceLevelAgreementEvent"), serviceLevelAgreement.getName());
			
			LOGGER.error(errorMessage, e);
			
			return null;
		}
		
		ServiceLevelAgreementEvent serviceLevelAgreementEvent = new ServiceLevelAgreementEvent(serviceLevelAgreement, eventStartTime, eventEndTime);
		serviceLevelAgreementEvent.setExpectedExecutionCount(serviceLevelAgreementDefinition.getRunCount());
		serviceLevelAgreementEvent.setStartTime(serviceLevelAgreementDefinition.getStartLocalTime());
		serviceLevelAgreementEvent.setEndTime(serviceLevelAgreementDefinition.getEndLocalTime());
		// Read by submitServiceLevelAgreementEvent: only source events advance the count of a
		// duplicate scheduled worker.
		serviceLevelAgreementEvent.setSubmittedFromSource(fromSource);
		
		return serviceLevelAgreementEvent;
		
	}

	/**
	 * Builds an event that already carries a type, without decoding the definition.
	 */
	public ServiceLevelAgreementEvent createServiceLevelAgreementEvent(ServiceLevelAgreementVO serviceLevelAgreement, LocalDateTime eventStartTime, LocalDateTime eventEndTime, ServiceLevelAgreementEventType eventType)
	{
		return new ServiceLevelAgreementEvent(serviceLevelAgreement, eventStartTime, eventEndTime, eventType);
	}

	/**
	 * Finds every tracked event whose SLA matches the category object id, domain id and category;
	 * several SLAs can match one call. Each untyped match is given the supplied type and both
	 * times set to now, then submitted. Because it is now typed, it takes the event-worker path
	 * and is skipped by later calls and by cleanup.
	 */
	public void submitServiceLevelAgreementEvents(long eventCategoryObjectId, int eventDomainId, String eventCategoryObjectName, ServiceLevelAgreementCategory serviceLevelAgreementCategory, ServiceLevelAgreementEventType serviceLevelAgreementEventType)
	{
		if (ServiceLevelAgreementSettings.getInstance().isEngineEnabled())
		{
			boolean isEventFound = false;
			
		    Iterator<HashMap.Entry<Integer, ServiceLevelAgreementEvent>> iterator = this.serviceLevelAgreementEvents.entrySet().iterator();
		    
			while (iterator.hasNext())
			{
			    Map.Entry<Integer, ServiceLevelAgreementEvent> pair = iterator.next();
			    ServiceLevelAgreementEvent serviceLevelAgreementEvent = pair.getValue();
			    ServiceLevelAgreementVO serviceLevelAgreement = serviceLevelAgreementEvent.getServiceLevelAgreement();
			     
			    // The ids are compared with == as primitives and the category with equals, so a
			    // null category on the SLA would throw here.
			    if ((serviceLevelAgreement.getCategoryObjectId() == eventCategoryObjectId) && (serviceLevelAgreement.getDomain().getId() == eventDomainId) && (serviceLevelAgreement.getCategory().equals(serviceLevelAgreementCategory)))
			    {
			    	// Set for any match, even when every match was already typed and nothing is
			    	// submitted, so the debug message below appears only when no tracked SLA
			    	// matched.
			    	isEventFound = true;
			    	
			    	// Only events that have not already been given a type are submitted
			    	if (serviceLevelAgreementEvent.getEventType() == null)
			    	{
			    		// Writes the name onto the SLA object held by the tracked event, so later
			    		// readers of that object see it.
			    		serviceLevelAgreement.setCategoryObjectName(eventCategoryObjectName);
			    		serviceLevelAgreementEvent.setEventType(serviceLevelAgreementEventType);
			    		LocalDateTime currentDateTime = LocalDateTime.now(ZoneId.systemDefault());
			    		serviceLevelAgreementEvent.setEventStartTime(currentDateTime);
			    		serviceLevelAgreementEvent.setEventEndTime(currentDateTime);
			    		submitServiceLevelAgreementEvent(serviceLevelAgreementEvent);
			    	}
			    }
			}
			
			// Checks the debug level first, so the message is formatted only when it will be
			// written.
			if (!isEventFound && LOGGER.isDebugEnabled())
			{
				String debugMessage = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("debug.serviceLevelAgreement.eventNotFound"), eventCategoryObjectName, eventDomainId, serviceLevelAgreementCategory);
				LOGGER.debug(debugMessage);
			}
		}
		else
		{
			LOGGER.warn(ServiceLevelAgreementRuntimeMessages.getSystemString("warn.serviceLevelAgreementEngine.disabled"));
		}
	}
	
	/**
	 * Wraps the event in a worker with a fresh unique id and hands it to the schedule service. The
	 * delay comes from getSecondsFromNow on the event's window end time (set from the definition),
	 * not on its event end time; the worker runs then unless update or submit cancels it or
	 * cleanup runs it early.
	 */
	public void scheduleServiceLevelAgreementEvent(ServiceLevelAgreementEvent serviceLevelAgreementEvent)
	{
		if (ServiceLevelAgreementSettings.getInstance().isEngineEnabled())
		{
			ServiceLevelAgreementWorker serviceLevelAgreementWorker = new ServiceLevelAgreementWorker(serviceLevelAgreementEvent.getServiceLevelAgreement(), serviceLevelAgreementEvent.getEventStartTime(), serviceLevelAgreementEvent.getEventEndTime(), serviceLevelAgreementEvent.getExpectedExecutionCount());
			serviceLevelAgreementWorker.setUniqueId(uniqueId.incrementAndGet());
			serviceLevelAgreementWorker.setExecutionCount(serviceLevelAgreementEvent.getExecutionCount());
			serviceLevelAgreementWorker.setCallingProjectId(serviceLevelAgreementEvent.getCallingProjectId());
	
			serviceLevelAgreementScheduleThreadPoolExecutor.addScheduledWorker(serviceLevelAgreementWorker, ServiceLevelAgreementUtilities.getSecondsFromNow(serviceLevelAgreementEvent.getEndTime()), TimeUnit.SECONDS);
		}
		else
		{
			LOGGER.warn(ServiceLevelAgreementRuntimeMessages.getSystemString("warn.serviceLevelAgreementEngine.disabled"));
		}
	}	
	
	public void submitServiceLevelAgreementEvent(ServiceLevelAgreementEvent serviceLevelAgreementEvent)
	{
		if (ServiceLevelAgreementSettings.getInstance().isEngineEnabled())
		{
			// An id is drawn even when the method later returns early, so ids need not be
			// consecutive across workers.
			long currentUniqueId = uniqueId.incrementAndGet();
			
			// A typed event skips the day-of-week and time check and goes straight to the event
			// service.
			if (serviceLevelAgreementEvent.getEventType() != null)
			{
				ServiceLevelAgreementEventWorker serviceLevelAgreementEventWorker = new ServiceLevelAgreementEventWorker(serviceLevelAgreementEvent.getServiceLevelAgreement(), serviceLevelAgreementEvent.getEventStartTime(), serviceLevelAgreementEvent.getEventEndTime(), serviceLevelAgreementEvent.getEventType());
				serviceLevelAgreementEventWorker.setUniqueId(currentUniqueId);
				this.serviceLevelAgreementEventThreadPoolExecutor.execute(serviceLevelAgreementEventWorker);
			}
			else
			{
				// Untyped events outside the SLA's allowed day and time are dropped without
				// logging.
				if (!ServiceLevelAgreementUtilities.validDayOfWeekAndTime(serviceLevelAgreementEvent.getServiceLevelAgreement(), serviceLevelAgreementEvent.getEventStartTime()))
				{
					return;
				}
				
				ServiceLevelAgreementWorker serviceLevelAgreementWorker = new ServiceLevelAgreementWorker(serviceLevelAgreementEvent.getServiceLevelAgreement(), serviceLevelAgreementEvent.getEventStartTime(), serviceLevelAgreementEvent.getEventEndTime(), serviceLevelAgreementEvent.getExpectedExecutionCount());
				serviceLevelAgreementWorker.setUniqueId(currentUniqueId);
				serviceLevelAgreementWorker.setExecutionCount(serviceLevelAgreementEvent.getExecutionCount());
				serviceLevelAgreementWorker.setCallingProjectId(serviceLevelAgreementEvent.getCallingProjectId());
				// Looks for a worker already scheduled for this one; the matching rules belong to
				// the schedule service.
				ServiceLevelAgreementWorker duplicateServiceLevelAgreementWorker = serviceLevelAgreementScheduleThreadPoolExecutor.getWorker(serviceLevelAgreementWorker);
				
				if (duplicateServiceLevelAgreementWorker != null)
				{
					// With run count above 1 a source arrival advances the scheduled worker, and
					// once isExecutionCountMet reports true the timer is cancelled and a worker is
					// queued at once. A non-source arrival changes nothing.
					if (serviceLevelAgreementEvent.getExpectedExecutionCount() > 1)
					{
						if (serviceLevelAgreementEvent.isSubmittedFromSource())
						{
							duplicateServiceLevelAgreementWorker.updateExecutionCount();
							
							if (duplicateServiceLevelAgreementWorker.isExecutionCountMet())
							{
								serviceLevelAgreementScheduleThreadPoolExecutor.cancelTask(duplicateServiceLevelAgreementWorker);
								executeQueueWorker(serviceLevelAgreementWorker);
							}
						}
					}
					else
					{
						// For run count 1 or less a later arrival replaces the scheduled worker
						// and is evaluated at once.
						serviceLevelAgreementScheduleThreadPoolExecutor.cancelTask(duplicateServiceLevelAgreementWorker);
						executeQueueWorker(serviceLevelAgreementWorker);
					}
				}
				else
				{
					// With no duplicate and run count above 1, a new worker is scheduled to wait
					// for more arrivals up to the window end; with run count 1 or less, the worker
					// is queued and evaluated at once. For example, with run count 3 the first
					// source arrival schedules a worker, and later arrivals take the duplicate
					// branch above.
					if (serviceLevelAgreementEvent.getExpectedExecutionCount() > 1)
					{
						scheduleServiceLevelAgreementEvent(serviceLevelAgreementEvent);
					}
					else
					{
						executeQueueWorker(serviceLevelAgreementWorker);
					}
				}
			}
		}
		else
		{
			LOGGER.warn(ServiceLevelAgreementRuntimeMessages.getSystemString("warn.serviceLevelAgreementEngine.disabled"));
		}
	}

	public void cleanupServiceLevelAgreementEvents(LocalDateTime batchDate)
	{
		if (ServiceLevelAgreementSettings.getInstance().isEngineEnabled())
		{
			// The remaining count is logged before the loop empties the map.
			if (this.serviceLevelAgreementEvents.size() > 0)
			{
				String message = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("info.eventsRemaining"), this.serviceLevelAgreementEvents.size());
				LOGGER.info(message);
				
			    Iterator<HashMap.Entry<Integer, ServiceLevelAgreementEvent>> iterator = this.serviceLevelAgreementEvents.entrySet().iterator();
				
				while (iterator.hasNext())
				{
				    Map.Entry<Integer, ServiceLevelAgreementEvent> pair = iterator.next();
				    ServiceLevelAgreementEvent serviceLevelAgreementEvent = pair.getValue();
				    
				    // Every tracked event still open at batch end that has not been given a type
				    // (SLA_UPDATED or a submitted type) is reported as FILE_NOT_EXISTS; each entry is removed
				    // afterwards, so the map is empty once this loop ends.
				    if (serviceLevelAgreementEvent.getEventType() == null)
				    {
				    	serviceLevelAgreementEvent.setEventType(ServiceLevelAgreementEventType.FILE_NOT_EXISTS);
				    	this.submitServiceLevelAgreementEvent(serviceLevelAgreementEvent);
				    }
				    
				    iterator.remove();
				}			
			}
			
			// Queued workers are only counted and logged; they keep running in the queue service.
			if (this.serviceLevelAgreementQueueThreadPoolExecutor.getQueuedWorkerCount() > 0)
			{
				String message = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("info.queuedEventsRemaining"), this.serviceLevelAgreementQueueThreadPoolExecutor.getQueuedWorkerCount());
				LOGGER.info(message);
			}
	
			if (this.serviceLevelAgreementScheduleThreadPoolExecutor.getScheduledWorkerCount() > 0)
			{
				String message = MessageFormat.format(ServiceLevelAgreementRuntimeMessages.getSystemString("info.scheduledEventsRemaining"), this.serviceLevelAgreementScheduleThreadPoolExecutor.getScheduledWorkerCount());
				LOGGER.info(message);
				
				synchronized (this.serviceLevelAgreementScheduleThreadPoolExecutor.getScheduledWorkers())
		        {
					Iterator<HashMap.Entry<ScheduledFuture<?>, ServiceLevelAgreementWorker>> iterator = this.serviceLevelAgreementScheduleThreadPoolExecutor.getScheduledWorkers().entrySet().iterator();
					
					while (iterator.hasNext())
			        {
						Map.Entry<ScheduledFuture<?>, ServiceLevelAgreementWorker> pair = iterator.next();
						// Remaining scheduled workers run at once instead of waiting for their
						// deadline; their scheduled futures are cancelled and removed first.
						if (pair.getKey().cancel(false))
						{
							iterator.remove();
							// Runs the worker on the schedule service itself rather than through
							// executeQueueWorker.
							this.serviceLevelAgreementScheduleThreadPoolExecutor.execute(pair.getValue());
						}
			        }
		        }	    
			}
		}
		else
		{
			LOGGER.warn(ServiceLevelAgreementRuntimeMessages.getSystemString("warn.serviceLevelAgreementEngine.disabled"));
		}
	}

	/**
	 * Delegates with no enabled check; it relies on start having set the service field.
	 */
	public boolean isServiceLevelAgreementEventScheduled(int slaId)
	{
		return this.serviceLevelAgreementScheduleThreadPoolExecutor.isServiceLevelAgreementEventScheduled(slaId);
	}
	
	public boolean isServiceLevelAgreementEventQueued(int slaId)
	{
		return this.serviceLevelAgreementQueueThreadPoolExecutor.isServiceLevelAgreementEventPending(slaId);
	}

	/**
	 * The worker is added to the queue service before execute, so the service's queue bookkeeping
	 * holds it by the time it can start.
	 */
	private void executeQueueWorker(ServiceLevelAgreementWorker serviceLevelAgreementWorker)
	{
		serviceLevelAgreementQueueThreadPoolExecutor.addWorkerToQueue(serviceLevelAgreementWorker);
		serviceLevelAgreementQueueThreadPoolExecutor.execute(serviceLevelAgreementWorker);
	}
}
