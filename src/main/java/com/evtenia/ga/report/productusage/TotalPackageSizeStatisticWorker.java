/*
 * Reports the total package size for the inherited start–end time range. It asks the RDBMS package
 * DAO for a total and formats it for display, then wraps it in a result under a localized label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;

public class TotalPackageSizeStatisticWorker extends AbstractDateRangeStatisticWorker {
  public TotalPackageSizeStatisticWorker(
      Connection con, Timestamp startDate, Timestamp endDate, Locale locale) {
    super(con, startDate, endDate, locale);
  }

  public StatisticResult run() throws DAOException {
    long size = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO().getTotalPackageSize(con, startTime, endTime);
    // The result holds formatted text rather than the raw long, unlike the count workers. The
    // arguments null, true and true are passed to the formatter as they stand.
    String formattedSize = FileSizeFormatter.format(null, size, true, true);
    return new StatisticResult(getBundleString("statistic.totalPackageSize"), formattedSize);
  }
}
