/*
 * Reports the JVM's current used heap memory in whole megabytes, read from the platform memory
 * bean rather than the database.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.sql.Connection;
import java.util.Locale;

public class UsedMemoryStatisticWorker extends AbstractStatisticWorker {
  public UsedMemoryStatisticWorker(Connection con, Locale locale) {
    super(con, locale);
  }

  public StatisticResult run() throws DAOException {
    MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
    // Integer division by 1048576 (1024 * 1024) truncates, so 1,610,612,735 used bytes become
    // 1535, not 1536.
    String totalMemoryMB = String.valueOf(mbean.getHeapMemoryUsage().getUsed() / 1048576L);
    totalMemoryMB = String.valueOf(totalMemoryMB) + " MB";
    return new StatisticResult(getBundleString("statistic.usedMemory"), totalMemoryMB);
  }
}
