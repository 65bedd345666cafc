/*
 * Counts successful AS4 logins within the worker's start and end times. It builds one-element
 * protocol and severity filter lists, asks WebUserAPI for matching login history across the
 * domains from DomainAPI.getDomains(), and reports the number of returned entries under a
 * localized label. Index and query failures are rethrown as DAOException, the only exception run
 * declares.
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

public class SuccessfulAS4LoginStatisticWorker extends AbstractDateRangeStatisticWorker {

    public SuccessfulAS4LoginStatisticWorker(Connection con, Timestamp start, Timestamp end, Locale locale) {
        super(con, start, end, locale);
    }

    @Override
    public StatisticResult run() throws DAOException {
        List items = null;
        int count = 0;

        ArrayList<GlobalIndexProtocol> protocols = new ArrayList<GlobalIndexProtocol>(
                Arrays.asList(GlobalIndexProtocol.AS4));
        ArrayList<GlobalIndexSeverity> severities = new ArrayList<GlobalIndexSeverity>(
                Arrays.asList(GlobalIndexSeverity.SUCCESS));

        try {
            // The Timestamp bounds are passed as epoch milliseconds via getTime().
            items = WebUserAPI.getLoginHistory(protocols, severities, startTime.getTime(), endTime.getTime(),
                    DomainAPI.getDomains());

            // A null or empty history leaves count at 0; otherwise each returned entry counts
            // once, so 7 entries report "7".
            if (items != null && items.size() > 0) {
                count = items.size();
            }

            return new StatisticResult(getBundleString("statistic.successfulAS4Login"),
                    count);
        } catch (IOException | ParseException | ReaderException e) {
            // Keeps the original message and cause while converting to the DAOException that
            // callers of run expect.
            throw new DAOException(e.getMessage(), e);
        }
    }

}
