/*
 * Public entry point for job queue operations. Each method forwards to the matching static
 * JobQueueController method and returns its result or lets its exceptions propagate, holding no
 * state. The session is passed on only by holdQueue, releaseQueue, clearQueuedJobs, saveQueue and
 * deleteQueue; the lookups, stats and cache refresh drop it.
 */
package com.evtenia.ga.core.jobqueue;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.exception.MessageException;
import com.evtenia.ga.data.db.jobqueue.JobQueueStats;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;

import java.util.List;

public class JobQueueAPI {

	/**
	 * Declared to throw NoDataFoundException as well as DAOException, as are the lookups by id and
	 * for the default queue.
	 */
	public static JobQueueVO findQueue(UserSession session, String queueName )
				throws NoDataFoundException, DAOException{

		return JobQueueController.findQueue(queueName);

	}

	public static JobQueueVO getQueue(UserSession session, int queueId )
			throws NoDataFoundException, DAOException{

		return JobQueueController.getQueue(queueId);

	}

	public static JobQueueVO getDefaultQueue(UserSession session )
			throws NoDataFoundException, DAOException{

		return JobQueueController.getDefaultQueue();

	}

	public static List<JobQueueVO> getAllQueues(UserSession session)
			throws DAOException{

		return JobQueueController.getAllQueues();

	}

	public static List<JobQueueVO> getActiveQueues(UserSession session)
			throws DAOException{

		return JobQueueController.getActiveQueues();

	}

	public static void holdQueue(UserSession session, JobQueueVO queue )
			throws DAOException, MessageException{

		JobQueueController.holdQueue(queue, session);

	}

	public static void releaseQueue(UserSession session, JobQueueVO queue )
			throws DAOException, MessageException{

		JobQueueController.releaseQueue(queue, session);

	}

	public static void clearQueuedJobs(UserSession session, JobQueueVO queue )
			throws DAOException, MessageException{

		JobQueueController.clearQueuedJobs(queue, session);

	}

	public static void saveQueue(
			UserSession session,
			JobQueueVO vo)
					throws DAOException, MessageException{

		JobQueueController.saveQueue(vo, session);
	}


	public static void deleteQueue(
			UserSession session,
			JobQueueVO vo)
					throws NoDataFoundException, DAOException, MessageException{

		// The session goes first in this call, while the other forwarding methods pass it after
		// the queue.
		JobQueueController.deleteQueue(session, vo);
	}

	public static List<JobQueueStats> getJobQueueStats(
			UserSession session)
					throws DAOException{

		return JobQueueController.getJobQueueStats();

	}

	public static void refreshCache(
			UserSession session)
					throws DAOException{

		 JobQueueController.refreshCache();
	}

	/**
	 * Unlike the other methods here, this one takes no session at all.
	 */
	public static JobQueueProcessResponse getQueuedJobProcessingData() throws DAOException {
		 return JobQueueController.getQueuedJobProcessingData();
	}
}
