/*
 * Reports how many resources ResourceDAO counts for the literal type key "ghttps" on the worker's
 * connection.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.resource.ResourceDAO;

import java.sql.Connection;
import java.util.Locale;

public class GHTTPSResourceStatisticWorker extends AbstractStatisticWorker {

	public GHTTPSResourceStatisticWorker(Connection con, Locale locale) {
		super(con, locale);
	}

	@Override
	public StatisticResult run() throws DAOException {
		// The null and zero arguments match those in the other resource workers; only the type key
		// changes.
		int resourceCount = ResourceDAO.countResources(con, "ghttps", null, null, 0, 0);
		return new StatisticResult(getBundleString("statistic.resourceGHTTPS"), resourceCount);
	}

}
