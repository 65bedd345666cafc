/*
 * Sums file transfers for the GoDrive module between the worker's start and end time across all
 * domains. GlobalSearchAPI returns per-day-of-week items, and run adds their counts into a single
 * total under a localized label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.data.db.auditlog.FileTransferItem;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GoDriveTransferStatisticWorker extends AbstractDateRangeStatisticWorker {

	public GoDriveTransferStatisticWorker(Connection con, Timestamp startTime, Timestamp endTime, Locale locale) {
		super(con, startTime, endTime, locale);
	}

	@Override
	public StatisticResult run() throws DAOException {
		int transferTotal = 0;
		List<GlobalIndexModule> modules = new ArrayList<>(Arrays.asList(GlobalIndexModule.GODRIVE));
		// A fresh SystemSession is created for each run, and the search is limited to the
		// one-module list above.
		List<FileTransferItem> data = GlobalSearchAPI.getTransferCountByDayOfWeek(new SystemSession(), startTime,
				endTime, modules, DomainAPI.getDomains());
		// A null or empty result leaves the total at 0.
		if (data != null && data.size() > 0) {
			Iterator<FileTransferItem> it = data.iterator();
			while (it.hasNext()) {
				FileTransferItem ft = it.next();
				// For example, items with counts 4, 0 and 7 give a total of 11; the day grouping
				// is discarded.
				transferTotal += ft.getCount();
			}
		}
		return new StatisticResult(getBundleString("statistic.godriveFileTransfer"), transferTotal);
	}

}
