package com.evtenia.ga.core.jobqueue;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;

/**
 * Thin static entry point to the queue cache for code outside the controller.
 */
public class JobQueueWorker
{
	/**
	 * Gets a job queue that matches the job queue id.
	 *
	 * @param id
	 *            the job queue id.
	 * @return the job queue matching the job queue id.
	 * @throws DAOException
	 *             if a read error occurs.
	 * @throws NoDataFoundException
	 *             no matching data found
	 */
	public static JobQueueVO getQueue(int id) throws DAOException, NoDataFoundException
	{
		return JobQueueCache.getInstance().getQueue(id);
	}

	/**
	 * Refreshes the cache.
	 * @throws DAOException
	 *             if a database or cache refresh error occurs.
	 */
	protected static void refreshCache() throws DAOException
	{
		// Rebuilds the shared cache instance, so all later reads through this cache see the
		// reloaded data.
		JobQueueCache.getInstance().refresh();
	}
}
