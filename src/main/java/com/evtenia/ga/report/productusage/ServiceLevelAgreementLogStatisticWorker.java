/*
 * Counts service level agreement log entries for the inherited start and end times and returns the
 * count as a StatisticResult with a localized label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogDAO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;

public class ServiceLevelAgreementLogStatisticWorker extends AbstractDateRangeStatisticWorker {

    public ServiceLevelAgreementLogStatisticWorker(Connection con, Timestamp start, Timestamp end, Locale locale) {
        super(con, start, end, locale);
    }

    @Override
    public StatisticResult run() throws DAOException {
        // Uses the inherited connection and time bounds; the last argument is left null.
        int logCount = ServiceLevelAgreementLogDAO.getLogCount(con, startTime, endTime, null);

        return new StatisticResult(getBundleString("statistic.serviceLevelAgreementLogs"),
                logCount);
    }

}
