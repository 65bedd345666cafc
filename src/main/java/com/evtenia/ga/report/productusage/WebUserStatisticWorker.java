/*
 * Counts only enabled web users, through WebUserDAO, and returns that number under the localized
 * web user label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.webuser.WebUserDAO;

import java.sql.Connection;
import java.util.Locale;

public class WebUserStatisticWorker extends AbstractStatisticWorker {
  public WebUserStatisticWorker(Connection con, Locale locale) {
    super(con, locale);
  }

  public StatisticResult run() throws DAOException {
    int count = WebUserDAO.getEnabledWebUserCount(con);
    return new StatisticResult(getBundleString("statistic.webUser"), count);
  }
}
