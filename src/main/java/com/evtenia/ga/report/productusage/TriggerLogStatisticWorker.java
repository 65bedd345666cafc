/*
 * Counts trigger log entries between the start and end times set by the date-range base class. It
 * returns that count under the localized trigger-log label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.triggers.TriggerLogDAO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;

public class TriggerLogStatisticWorker extends AbstractDateRangeStatisticWorker {
  public TriggerLogStatisticWorker(Connection con, Timestamp startDate, Timestamp endDate, Locale locale) {
    super(con, startDate, endDate, locale);
  }

  public StatisticResult run() throws DAOException {
    int count = TriggerLogDAO.getTriggerLogCount(con, startTime, endTime);
    return new StatisticResult(getBundleString("statistic.triggerLog"), count);
  }
}
