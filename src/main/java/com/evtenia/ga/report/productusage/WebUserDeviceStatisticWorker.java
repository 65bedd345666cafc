/*
 * Counts the devices known to GoDriveDeviceDAO, with no date range, and returns the count under
 * the localized web user devices label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceDAO;

import java.sql.Connection;
import java.util.Locale;

public class WebUserDeviceStatisticWorker extends AbstractStatisticWorker {
  public WebUserDeviceStatisticWorker(Connection con, Locale locale) {
    super(con, locale);
  }

  public StatisticResult run() throws DAOException {
    int result = GoDriveDeviceDAO.getGoDriveDeviceCount(con);
    return new StatisticResult(getBundleString("statistic.webUserDevices"), result);
  }
}
