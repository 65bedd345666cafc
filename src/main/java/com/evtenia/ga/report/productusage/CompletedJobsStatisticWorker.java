/*
 * Reports JobDAO.getJobCount for the stored connection and the start and end timestamps held by
 * the date-range base class. The result is labelled with the localized "statistic.completedJobs"
 * text.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.job.JobDAO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;

public class CompletedJobsStatisticWorker extends AbstractDateRangeStatisticWorker
{

	public CompletedJobsStatisticWorker(Connection connection, Timestamp startDate, Timestamp endDate, Locale locale)
	{
		super(connection, startDate, endDate, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
        // The timestamps are passed exactly as given to the constructor, null included, because
        // neither class checks them.
        int jobCount=JobDAO.getJobCount(con, startTime, endTime);
        return new StatisticResult(this.getBundleString(("statistic.completedJobs")), jobCount);  			
	}

}
