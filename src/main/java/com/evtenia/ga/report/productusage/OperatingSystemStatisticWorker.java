/*
 * Reports the operating system name held in SystemInfo.OS_NAME under the localized
 * statistic.operatingSystem label; it makes no database query.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;

import java.sql.Connection;
import java.util.Locale;

public class OperatingSystemStatisticWorker extends AbstractStatisticWorker {

	public OperatingSystemStatisticWorker(Connection aCon, Locale lang) {
		super(aCon, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		return new StatisticResult(getBundleString("statistic.operatingSystem"), SystemInfo.OS_NAME); //$NON-NLS-1$
	}

}
