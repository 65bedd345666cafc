/*
 * Keeps all job queues in a map keyed by queue id, which a MemoizingSupplier built on load
 * provides. Every lookup reads that map, and refresh calls reset on the supplier. A single
 * instance is created lazily through a nested holder class. Lookups that match nothing throw
 * NoDataFoundException.
 */
package com.evtenia.ga.core.jobqueue;

import com.evtenia.commons.stream.MemoizingSupplier;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.jobqueue.JobQueueDAO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class JobQueueCache {
	
	private final MemoizingSupplier<Map<Integer, JobQueueVO>, DAOException> queuesSupplier =
			MemoizingSupplier.instance(this::load);
	
	private JobQueueCache() {
		
	}
	
	protected static JobQueueCache getInstance() {
		return JobQueueCache.JobQueueCacheHolder.INSTANCE;
	}
	
	protected List<JobQueueVO> getQueues() throws DAOException {
		return queuesSupplier.get()
		.values()
		.stream()
		.collect(Collectors.toList());
	}
	
	protected List<JobQueueVO> getActiveQueues() throws DAOException {
		return queuesSupplier.get()
		.values()
		.stream()
		.filter( vo -> vo.getStatus().equalsIgnoreCase("A"))
		.collect(Collectors.toList());

	}
	
	
	protected JobQueueVO getDefaultQueue() throws DAOException {
		return queuesSupplier.get()
				.values()
				.stream()
				.filter(JobQueueVO::isDefaultQueue)
				.findAny()
				.orElseThrow(NoDataFoundException::new);
	}
	
	protected JobQueueVO findQueue(String name) throws DAOException {
		return queuesSupplier.get()
				.values()
				.stream()
				.filter( vo -> vo.getName().toLowerCase().equalsIgnoreCase(name.toLowerCase()) )
				.findAny()
				.orElseThrow(NoDataFoundException::new);
	}
	
	
	protected JobQueueVO getQueue( int queueId ) throws DAOException {
		
		JobQueueVO vo = queuesSupplier.get().get(queueId);
		
		// Map.get returns null for an unknown id, which is turned into NoDataFoundException.
		if(vo == null) throw new NoDataFoundException();
		
		return vo;
	}
	
	protected void refresh() {
		queuesSupplier.reset();
	}
	
	private Map<Integer, JobQueueVO> load() throws DAOException {
		
		return JobQueueDAO.getQueues()
		.stream()
		.collect(Collectors.toConcurrentMap(JobQueueVO::getId, Function.identity()));
		
	}
	
	/**
	 * The JVM initializes this class, and so INSTANCE, only on the first call to getInstance.
	 */
	private static class JobQueueCacheHolder{ 
		  
        public static final JobQueueCache INSTANCE = new JobQueueCache(); 
  } 
}
