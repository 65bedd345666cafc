/*
 * Counts stored resources of type "pgpKeyRing" by calling ResourceDAO.countResources, with null
 * and 0 for the other arguments, and reports that number under the localized statistic.resourcePGP
 * label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.resource.ResourceDAO;

import java.sql.Connection;
import java.util.Locale;

public class PGPResourceStatisticWorker extends AbstractStatisticWorker {

	public PGPResourceStatisticWorker(Connection aCon, Locale lang) {
		super(aCon, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		int counter = ResourceDAO.countResources(con, "pgpKeyRing", null, null, 0, 0);
		return new StatisticResult(getBundleString("statistic.resourcePGP"), counter); //$NON-NLS-1$
	}

}
