/*
 * Reports the GoFast event count between the worker's start and end time across all domains.
 * GlobalSearchAPI returns a map, and run takes the value of its first entry as the count.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.lucene.queryparser.classic.ParseException;

public class GoFastTransferStatisticWorker extends AbstractDateRangeStatisticWorker {

	public GoFastTransferStatisticWorker(Connection con, Timestamp startTime, Timestamp endTime, Locale locale) {
		super(con, startTime, endTime, locale);
	}

	@Override
	public StatisticResult run() throws DAOException {
		Map<?, ?> row = null;
		int eventCount = 0;
		List<GlobalIndexProtocol> protocols = new ArrayList<>(Arrays.asList(GlobalIndexProtocol.GOFAST));
		try {
			// Only ParseException is checked here; it is wrapped in DAOException with the same
			// message and cause.
			row = GlobalSearchAPI.getEventCount(startTime, endTime, protocols, DomainAPI.getDomains());
			if (row != null && row.size() > 0) {
				// A null or empty map gives 0. Otherwise only the first entry in iteration order
				// is read, and its value must be an Integer or the cast throws ClassCastException.
				eventCount = (Integer) row.entrySet().iterator().next().getValue();
			}
			return new StatisticResult(getBundleString("statistic.gofastFileTransfer"), eventCount);
		} catch (ParseException e) {
			throw new DAOException(e.getMessage(), e);
		}

	}

}
