/*
 * Counts stored resources of type "smb" by calling ResourceDAO.countResources, with null and 0 for
 * the other arguments, and reports that number under the localized statistic.resourceNetworkShare
 * label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.resource.ResourceDAO;

import java.sql.Connection;
import java.util.Locale;

public class NetworkShareResourceStatisticWorker extends AbstractStatisticWorker {

	public NetworkShareResourceStatisticWorker(Connection aCon, Locale lang) {
		super(aCon, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		int counter = ResourceDAO.countResources(con, "smb", null, null, 0, 0);
		return new StatisticResult(getBundleString("statistic.resourceNetworkShare"), counter); //$NON-NLS-1$
	}

}
