/*
 * Reports the JVM's maximum heap size in whole megabytes, read from the platform MemoryMXBean,
 * under the localized statistic.maxMemory label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.sql.Connection;
import java.util.Locale;

public class MaxMemoryStatisticWorker extends AbstractStatisticWorker {

	public MaxMemoryStatisticWorker(Connection aCon, Locale lang) {
		super(aCon, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		MemoryMXBean mxb = ManagementFactory.getMemoryMXBean();
		// Integer division truncates, so 4294967296 bytes gives "4096 MB" and 1.5 MB gives "1 MB";
		// a max of -1, meaning undefined, gives "0 MB".
		String value = String.valueOf(mxb.getHeapMemoryUsage().getMax() / 1024 / 1024) + " MB"; //$NON-NLS-1$
		return new StatisticResult(getBundleString("statistic.maxMemory"), value); //$NON-NLS-1$
	}

}
