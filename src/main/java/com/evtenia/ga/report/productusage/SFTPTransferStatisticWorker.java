/*
 * Counts SFTP file-transfer events between the inherited startTime and endTime across the domains
 * returned by DomainAPI.getDomains, by asking GlobalSearchAPI for event counts. It reports the
 * count under the statistic.sftpFileTransfer label, or 0 when no counts come back.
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

public class SFTPTransferStatisticWorker extends AbstractDateRangeStatisticWorker {

	public SFTPTransferStatisticWorker(Connection aCon, Timestamp startDate, Timestamp endDate, Locale lang) {
		super(aCon, startDate, endDate, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		int counter = 0;

		// A one-element list limits the event search to the SFTP protocol.
		List<GlobalIndexProtocol> protocols = new ArrayList<>(
				Arrays.asList(new GlobalIndexProtocol[] { GlobalIndexProtocol.SFTP }));

		try {
			Map<String, Integer> map = GlobalSearchAPI.getEventCount(startTime, endTime, protocols,
					DomainAPI.getDomains());
			// A null or empty map leaves counter at 0; otherwise only the first entry's value is
			// taken, and any further entries are not added in.
			if (map != null && map.size() > 0) {
				counter = map.entrySet().iterator().next().getValue();
			}
		} catch (ParseException e) {
			// The search's ParseException is rethrown as a DAOException that keeps the cause, so
			// run still declares only DAOException.
			throw new DAOException(e.getMessage(), e);
		}
		return new StatisticResult(getBundleString("statistic.sftpFileTransfer"), counter); //$NON-NLS-1$
	}

}
