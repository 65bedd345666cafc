/*
 * Counts all triggers in the database, with no date range, through the shared TriggerDAOImpl
 * instance. It returns the number under the localized trigger label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.TriggerDAOImpl;

import java.sql.Connection;
import java.util.Locale;

public class TriggerStatisticWorker extends AbstractStatisticWorker {
  public TriggerStatisticWorker(Connection con, Locale locale) {
    super(con, locale);
  }

  public StatisticResult run() throws DAOException {
    int count = TriggerDAOImpl.getInstance().getTriggerCount(con);
    return new StatisticResult(getBundleString("statistic.trigger"), count);
  }
}
