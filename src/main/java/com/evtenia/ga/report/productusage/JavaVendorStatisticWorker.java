/*
 * Reports the JVM vendor string held in SystemInfo.JAVA_VENDOR under the localized
 * statistic.javaVendor label; it makes no database query.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;

import java.sql.Connection;
import java.util.Locale;

public class JavaVendorStatisticWorker extends AbstractStatisticWorker {

	public JavaVendorStatisticWorker(Connection aCon, Locale lang) {
		super(aCon, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		return new StatisticResult(getBundleString("statistic.javaVendor"), SystemInfo.JAVA_VENDOR); //$NON-NLS-1$
	}

}
