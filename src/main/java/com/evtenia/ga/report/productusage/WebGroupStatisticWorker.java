/*
 * Counts web groups through WebGroupDAO over the whole database, with no date range, and returns
 * the number under the localized web group label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.webgroup.WebGroupDAO;

import java.sql.Connection;
import java.util.Locale;

public class WebGroupStatisticWorker extends AbstractStatisticWorker {
  public WebGroupStatisticWorker(Connection con, Locale locale) {
    super(con, locale);
  }

  public StatisticResult run() throws DAOException {
    int count = WebGroupDAO.getWebGroupCount(con);
    return new StatisticResult(getBundleString("statistic.webGroup"), count);
  }
}
