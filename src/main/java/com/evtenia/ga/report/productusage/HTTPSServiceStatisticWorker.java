/*
 * Reports whether the HTTPS service singleton is running, as the localized text.yes or text.no
 * string under the statistic.httpsService label, without querying the database.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.ServiceStatus;

import java.sql.Connection;
import java.util.Locale;

public class HTTPSServiceStatisticWorker extends AbstractStatisticWorker {

	public HTTPSServiceStatisticWorker(Connection aCon, Locale lang) {
		super(aCon, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		ServiceStatus status = GHTTPSService.getInstance().getStatus();
		String resp = null;
		// Only the exact STARTED status counts as running; every other status, and a null status,
		// falls through to "no".
		if (status == ServiceStatus.STARTED) {
			resp = getBundleString("text.yes"); //$NON-NLS-1$
		} else {
			resp = getBundleString("text.no"); //$NON-NLS-1$
		}
		return new StatisticResult(getBundleString("statistic.httpsService"), resp); //$NON-NLS-1$
	}

}
