/*
 * Gets the job queue count from JobQueueDAO over the worker's connection and reports it under the
 * localized statistic.jobQueue label; a DAOException from the query reaches the caller.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.jobqueue.JobQueueDAO;

import java.sql.Connection;
import java.util.Locale;

public class JobQueueStatisticWorker extends AbstractStatisticWorker {

	public JobQueueStatisticWorker(Connection aCon, Locale lang) {
		super(aCon, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		int counter = JobQueueDAO.getJobQueueCount(con);
		return new StatisticResult(getBundleString("statistic.jobQueue"), counter); //$NON-NLS-1$
	}

}
