/*
 * Counts failed AS4 logins between the worker's start and end time and reports that number under a
 * localized label. run builds single-entry protocol and severity filters, asks WebUserAPI for
 * matching login history across every domain DomainAPI returns, and uses the list size as the
 * count.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.index.ReaderException;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.lucene.queryparser.classic.ParseException;

public class FailedAS4LoginStatisticWorker extends AbstractDateRangeStatisticWorker {

	public FailedAS4LoginStatisticWorker(Connection con, Timestamp startTime, Timestamp endTime, Locale locale) {
		super(con, startTime, endTime, locale);
	}

	@Override
	public StatisticResult run() throws DAOException {
		List<?> result = null;
		int loginCount = 0;
		List<GlobalIndexProtocol> protocols = new ArrayList<>(Arrays.asList(GlobalIndexProtocol.AS4));
		List<GlobalIndexSeverity> severities = new ArrayList<>(Arrays.asList(GlobalIndexSeverity.FAILED));
		try {
			// Both timestamps are passed as epoch milliseconds; the returned entries are never
			// read, only counted.
			result = WebUserAPI.getLoginHistory(protocols, severities, startTime.getTime(), endTime.getTime(),
					DomainAPI.getDomains());
			// A null or empty history leaves the count at 0, so a range with no failed AS4 logins
			// reports 0.
			if (result != null && result.size() > 0) {
				loginCount = result.size();
			}
			return new StatisticResult(getBundleString("statistic.failedAS4Login"), loginCount);
		} catch (IOException | ParseException | ReaderException e) {
			// All three checked failures are rethrown as the DAOException that run declares,
			// keeping the message and the cause.
			throw new DAOException(e.getMessage(), e);
		}

	}

}
