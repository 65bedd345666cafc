/*
 * Reports whether the GoFast service is running as a localized yes or no text instead of a number.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.ServiceStatus;
import com.evtenia.ga.core.services.gofast.GoFastService;

import java.sql.Connection;
import java.util.Locale;

public class GoFastServiceStatisticWorker extends AbstractStatisticWorker {

	public GoFastServiceStatisticWorker(Connection con, Locale locale) {
		super(con, locale);
	}

	@Override
	public StatisticResult run() throws DAOException {
		ServiceStatus status = GoFastService.getInstance().getStatus();
		String result = null;
		// Only STARTED gives yes; every other status, including transitional ones, gives no.
		if (status == ServiceStatus.STARTED) {
			result = getBundleString("text.yes");
		} else {
			result = getBundleString("text.no");
		}
		return new StatisticResult(getBundleString("statistic.gofastService"), result);
	}

}
