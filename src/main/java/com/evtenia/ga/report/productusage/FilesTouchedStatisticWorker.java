/*
 * Reports the job file count that JobFileAuditDAO returns for the worker's connection and time
 * range, under the localized files-touched label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.auditlog.JobFileAuditDAO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;

public class FilesTouchedStatisticWorker extends AbstractDateRangeStatisticWorker {

	public FilesTouchedStatisticWorker(Connection con, Timestamp startTime, Timestamp endTime, Locale locale) {
		super(con, startTime, endTime, locale);
	}

	@Override
	public StatisticResult run() throws DAOException {
		// The start and end timestamps go to the DAO unchanged, and any DAOException propagates to
		// the caller.
		int fileToouchedCount = JobFileAuditDAO.getJobFileCount(con, startTime, endTime);
		return new StatisticResult(getBundleString("statistic.filesTouched"), fileToouchedCount);
	}

}
