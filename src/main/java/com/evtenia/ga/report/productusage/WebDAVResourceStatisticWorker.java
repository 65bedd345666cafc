/*
 * Counts stored resources of type "webdav" and returns that count under the localized WebDAV
 * resource label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.resource.ResourceDAO;

import java.sql.Connection;
import java.util.Locale;

public class WebDAVResourceStatisticWorker extends AbstractStatisticWorker {
  public WebDAVResourceStatisticWorker(Connection con, Locale locale) {
    super(con, locale);
  }

  public StatisticResult run() throws DAOException {
    // The two nulls and two zeros are passed to ResourceDAO.countResources as they stand, with
    // only the type fixed.
    int resourceCount = ResourceDAO.countResources(con, "webdav", null, null, 0, 0);
    return new StatisticResult(getBundleString("statistic.resourceWebDAV"), resourceCount);
  }
}
