/*
 * Gets the monitor count from MonitorDAO.getMonitorStatisticCount over the worker's connection and
 * reports it under the localized statistic.monitors label; query failures surface as DAOException.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.monitors.MonitorDAO;

import java.sql.Connection;
import java.util.Locale;

public class MonitorStatisticWorker extends AbstractStatisticWorker {

	public MonitorStatisticWorker(Connection aCon, Locale lang) {
		super(aCon, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		int counter = MonitorDAO.getMonitorStatisticCount(con);
		return new StatisticResult(getBundleString("statistic.monitors"), counter); //$NON-NLS-1$
	}

}
