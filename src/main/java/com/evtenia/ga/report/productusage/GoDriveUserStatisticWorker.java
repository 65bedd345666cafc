/*
 * Reports the count of activated GoDrive web users that WebUserDAO returns for the worker's
 * connection.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.webuser.WebUserDAO;

import java.sql.Connection;
import java.util.Locale;

public class GoDriveUserStatisticWorker extends AbstractStatisticWorker {

	public GoDriveUserStatisticWorker(Connection con, Locale locale) {
		super(con, locale);
	}

	@Override
	public StatisticResult run() throws DAOException {
		// This count has no date range, unlike the date-range workers, and any DAOException passes
		// through.
		int activeWebUserCount = WebUserDAO.getActivatedGoDriveWebUserCount(con);
		return new StatisticResult(getBundleString("statistic.godriveUser"), activeWebUserCount);
	}

}
