package com.evtenia.ga.projects.runtime.queue;

import com.evtenia.commons.stream.FuturesCollector;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.jobqueue.JobQueueProcessResponse;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueStats;
import com.evtenia.ga.data.db.system.ActiveSystemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.PriorityBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Process Job Queue Worker runs a single iteration of job queue processing.
 * 
 * The response from {@link com.evtenia.ga.core.jobqueue.JobQueueAPI#getQueuedJobProcessingData()} is used to generate
 * events placed on a {@link PriorityBlockingQueue} of {@link JobQueueEvent}s for each {@link ActiveSystemVO}.
 * 
 * Those events are worked on by {@link JobQueueSystemWorker} instances, one {@link JobQueueSystemWorker} for each
 * active system.
 */
public class ProcessJobQueueWorker implements Runnable, Comparable<ProcessJobQueueWorker> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessJobQueueWorker.class);
	
	/**
	 * Used for ordering in {@link #compareTo}.
	 */
	private Long uniqueId = 0L;
	
	/**
	 * Use a LinkedHashMap to preserve the insertion order of the active systems.
	 */
	private final Map<String,PriorityBlockingQueue<JobQueueEvent>> systemQueueMap = new LinkedHashMap<>();
	
	public ProcessJobQueueWorker() {}
	
	/**
	 * Getter for {@link #uniqueId}.
	 * 
	 * @return long
	 */
	public long getUniqueId() {
		return this.uniqueId;
	}
	
	/**
	 * Setter for {@link #uniqueId}.
	 * 
	 * @param id - setter value for {@link #uniqueId}.
	 */
	public void setUniqueId(long id) {
		this.uniqueId = id;
	}
	
	@Override
	public void run() {
		if(LOGGER.isDebugEnabled())
			LOGGER.debug("Process Job Queue Worker: Started");
		
		// Check that we are still the Coordinator before making the database call
		if(!ClusterManager.getInstance().isMaster()) {
			if(LOGGER.isDebugEnabled())
				LOGGER.debug("Process Job Queue Worker: shutting down due to no longer being Coordinator at start");
			
			return;
		}
		
		try {
			JobQueueProcessResponse queuedJobProcessingData = JobQueueAPI.getQueuedJobProcessingData();
			
			// Queues whose status is "H" or that are already at their active limit are dropped
			// here, so an empty list means no queue can take work this run.
			List<JobQueueStats> jobQueues = filterJobQueues(queuedJobProcessingData.getJobQueueStats());
			
			if(!jobQueues.isEmpty()) {
				// Keyed by queue id; the stats objects in this map are the same instances that
				// filterQueuedJobs increments, so counts carry across jobs of the same queue.
				Map<Integer,JobQueueStats> jobQueueStatsMap = convertJobQueueStatsToMap(jobQueues);
				
				List<QueuedJobVO> queuedJobs = filterQueuedJobs(jobQueueStatsMap, queuedJobProcessingData.getQueuedJobs());
				
				if(!queuedJobs.isEmpty())
					submitQueuedJobs(queuedJobProcessingData, queuedJobs, jobQueueStatsMap).join();
				else if(LOGGER.isTraceEnabled())
					LOGGER.trace("Process Job Queue Worker: No queued jobs to process");
			} else if(LOGGER.isTraceEnabled())
				LOGGER.trace("Process Job Queue Worker: No job queues available");
		} catch (DAOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			
			// On a database failure the system queues may be empty, and then this adds nothing;
			// when queues exist, the hard event tells their workers to stop without running what
			// is left.
			this.hardShutdownConsumers();
		}
		
		if(LOGGER.isDebugEnabled())
			LOGGER.debug("Process Job Queue Worker: Finished");
	}
	
	/**
	 * Issue a soft termination against the {@link JobQueueSystemWorker} and allow the queued executions to run.
	 */
	private void softShutdownConsumers() {
		this.systemQueueMap.values().forEach(queue -> queue.add(new JobQueueSoftShutdownEvent()));
	}
	
	/**
	 * Issue a hard termination command against the {@link JobQueueSystemWorker}; subsequent executions need to be blocked.
	 */
	private void hardShutdownConsumers() {
		this.systemQueueMap.values().forEach(queue -> queue.add(new JobQueueHardShutdownEvent()));
	}
	
	/**
	 * Ensure the {@link JobQueueStats} instances are valid to be considered for processing.
	 * 
	 * @param jobQueueStats - may be empty, but cannot be null.
	 * @return List<JobQueueStats>
	 */
	private List<JobQueueStats> filterJobQueues(List<JobQueueStats> jobQueueStats) {
		List<JobQueueStats> filteredList = new ArrayList<>(jobQueueStats.size());
		boolean addToFilteredList;
		
		for(JobQueueStats stats : jobQueueStats) {
			addToFilteredList = true;
			
			if(stats.getJobQueue().getStatus().equalsIgnoreCase("H"))
				addToFilteredList = false;
			
			// A maximum of zero means no limit, so only a positive maximum already reached by the
			// active count excludes the queue.
			if((stats.getJobQueue().getMaxActiveCount() != 0) && (stats.getActiveJobCount() >= stats.getJobQueue().getMaxActiveCount()))
				addToFilteredList = false;
			
			if(addToFilteredList)
				filteredList.add(stats);
		}
		
		return filteredList;
	}
	
	/**
	 * Return a Map representation of {@link List<JobQueueStats>}.
	 * 
	 * @param jobQueues
	 * @return {@link Map<Integer,JobQueueStats>}
	 */
	private Map<Integer,JobQueueStats> convertJobQueueStatsToMap(List<JobQueueStats> jobQueues) {
		Map<Integer,JobQueueStats> returnMap = new HashMap<>(jobQueues.size());
		
		for(JobQueueStats stats : jobQueues)
			returnMap.put(stats.getJobQueue().getId(), stats);
		
		return returnMap;
	}
	
	/**
	 * Filter the List<QueuedJobVO> to return a list of jobs that have a {@link JobQueueStats} and 
	 * whose {@link JobQueueVO#getMaxActiveCount()} isn't full.
	 * 
	 * @param map - {@link Map<Integer,JobQueueStats>}, of usable {@link JobQueueStats} prefiltered via
	 * {@link #filterJobQueues(List)}.
	 * @param queuedJobs - List<QueuedJobVO> of PENDING queued jobs.
	 * @return List<QueuedJobVO>
	 */
	private List<QueuedJobVO> filterQueuedJobs(Map<Integer, JobQueueStats> map, List<QueuedJobVO> queuedJobs) {
		List<QueuedJobVO> returnList = new ArrayList<>(queuedJobs.size());
		
		queuedJobs.forEach(job -> {
			// Jobs whose queue was filtered out, or is unknown, have no entry here and are
			// skipped.
			Optional.ofNullable(map.get(job.getJobQueueId()))
				.ifPresent(jobQueueStats -> {
					// With no limit every job passes. Otherwise each accepted job takes one slot,
					// e.g. max 3 with 1 active admits the next two jobs and rejects the rest.
					if(jobQueueStats.getJobQueue().getMaxActiveCount() == 0)
						returnList.add(job);
					else if(jobQueueStats.getActiveJobCount() < jobQueueStats.getJobQueue().getMaxActiveCount()) {
						jobQueueStats.setActiveJobCount( jobQueueStats.getActiveJobCount() + 1);
						returnList.add(job);
					}
				});
		});
		
		return returnList;
	}
	
	/**
	 * Index the queued jobs by {@link ActiveSystemVO} (a textual name via {@link ActiveSystemVO#getName()}).
	 * 
	 * Jobs that are to be processed are placed on the respective {@link #systemQueueMap}{@link PriorityBlockingQueue},
	 * 
	 * @param response - JobQueueProcessResponse, a representation of various pieces of data derived directly from the database.
	 * @param queuedJobs - PENDING list of jobs that need to be processed, prefiltered.
	 * @param jobQueueStatsMap - {@link Map<Integer,JobQueueStats>}, of {@link JobQueueVO#getId()} and {@link JobQueueStats} pairs.
	 * @return CompletableFuture&lt;List&lt;Void>>, at this point, void results.
	 */
	private CompletableFuture<List<Void>> submitQueuedJobs(JobQueueProcessResponse response, List<QueuedJobVO> queuedJobs, 
			Map<Integer,JobQueueStats> jobQueueStatsMap) {
		initSystemQueues(response.getActiveSystems());
		
		Map<String,CompletableFuture<Void>> consumerMap = this.constructConsumerMap();
		JobQueueSystemBalancer jobQueueSystemBalancer = new JobQueueSystemBalancer(jobQueueStatsMap, consumerMap, response.getActiveSystems(), 
				response.getActiveJobsPerSystem());
		// Combines the consumer futures into one that completes when all system workers are done.
		CompletableFuture<List<Void>> returnFuture = consumerMap.values().stream().collect(FuturesCollector.toFuture());
		Optional<String> systemToSubmit;
		JobQueueRunEvent jobQueueRunEvent;
		boolean isMasterAtStart = true;
		
		for(QueuedJobVO job : queuedJobs) {
			// An empty result stops the whole loop, so later jobs wait for a later run even if
			// they belong to other queues.
			systemToSubmit = jobQueueSystemBalancer.getSubmitSystemName(job);
			
			if(systemToSubmit.isPresent()) {
				// Coordinator status is checked again for each job, because it can be lost while
				// submitting.
				if(ClusterManager.getInstance().isMaster()) {
					jobQueueRunEvent = new JobQueueRunEvent(job.getId());
					this.systemQueueMap.get(systemToSubmit.get()).add(jobQueueRunEvent);
				} else {
					isMasterAtStart = false;
					
					if(LOGGER.isDebugEnabled())
						LOGGER.debug("Process Job Queue Worker shutdown due to no longer being Coordinator during job submission");
					
					break;
				}
			} else
				break;
		}

		// Still coordinator: the soft event lets workers drain what was queued. Coordinator lost:
		// the hard event stops them from running further jobs.
		if(isMasterAtStart)
			this.softShutdownConsumers();
		else
			this.hardShutdownConsumers();
		
		return returnFuture;
	}
	
	/**
	 * Create an empty queue in {@link #systemQueueMap} for each active system.
	 * 
	 * @param activeSystems - {@link List<ActiveSystemVO>}, systems that are available to be executed from.
	 */
	private Map<String,PriorityBlockingQueue<JobQueueEvent>> initSystemQueues(List<ActiveSystemVO> activeSystems) {
		PriorityBlockingQueue<JobQueueEvent> queue;
		
		for(ActiveSystemVO activeSystem : activeSystems) {
			queue = new PriorityBlockingQueue<>();
			// Keyed by system name; a repeated name replaces the earlier queue.
			this.systemQueueMap.put(activeSystem.getName(), queue);
		}
		
		return this.systemQueueMap;
	}
	
	/**
	 * Construct a Future Consumer for each Worker per {@link #systemQueueMap}.
	 * Bind that future to the {@link JobQueueSystemWorker} instance.
	 */
	private Map<String,CompletableFuture<Void>> constructConsumerMap() {
		Map<String,CompletableFuture<Void>> returnConsumerMap = new HashMap<>();
		
		this.systemQueueMap.forEach((systemName, systemQueue) -> {
			JobQueueSystemWorker systemWorker = new JobQueueSystemWorker(systemName, systemQueue);
			
			returnConsumerMap.put(systemName, 
					CompletableFuture.runAsync(() -> {
						try {
							systemWorker.run();
						} catch(Exception ex) {
							LOGGER.error("Exception caught in Job Queue System Worker for system name '{}'", systemName, ex);
							
							// Dispatch another job queue processing run.
							SystemWorkerDispatcher.processJobQueue();
						}
						
					})
			);
		});
		
		return returnConsumerMap;
	}
	
	@Override
	public int compareTo(ProcessJobQueueWorker that) {
		// Orders workers by uniqueId, which defaults to 0 until set.
		return this.uniqueId.compareTo(that.uniqueId);
	}

}
