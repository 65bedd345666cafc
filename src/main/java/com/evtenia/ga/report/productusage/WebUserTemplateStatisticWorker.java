/*
 * Counts web user templates through the DAO that RDBMSDAOFactory supplies, over the whole
 * database, and returns the count under the localized web template label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;

import java.sql.Connection;
import java.util.Locale;

public class WebUserTemplateStatisticWorker extends AbstractStatisticWorker {
  public WebUserTemplateStatisticWorker(Connection con, Locale locale) {
    super(con, locale);
  }

  public StatisticResult run() throws DAOException {
    int count = RDBMSDAOFactory.getInstance().getWebUserTemplateDAO().getWebUserTemplateCount(con);
    return new StatisticResult(getBundleString("statistic.webTemplate"), count);
  }
}
