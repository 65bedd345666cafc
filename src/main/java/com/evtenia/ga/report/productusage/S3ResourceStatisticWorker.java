/*
 * Counts stored resources of type "s3" by calling ResourceDAO.countResources, with null and 0 for
 * the other arguments, and reports that number under the localized statistic.resourceS3 label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.resource.ResourceDAO;

import java.sql.Connection;
import java.util.Locale;

public class S3ResourceStatisticWorker extends AbstractStatisticWorker {

	public S3ResourceStatisticWorker(Connection aCon, Locale lang) {
		super(aCon, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		int counter = ResourceDAO.countResources(con, "s3", null, null, 0, 0);
		return new StatisticResult(getBundleString("statistic.resourceS3"), counter); //$NON-NLS-1$
	}

}
