/*
 * Counts packages between the inherited start and end times using the RDBMS package DAO from
 * DAOFactory, and returns the count as a localized StatisticResult.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;

public class SentPackageStatisticWorker extends AbstractDateRangeStatisticWorker {

    public SentPackageStatisticWorker(Connection con, Timestamp start, Timestamp end, Locale locale) {
        super(con, start, end, locale);
    }

    @Override
    public StatisticResult run() throws DAOException {
        // The DAO is fetched from the factory on each run; the worker's connection and time bounds
        // are passed through as they are.
        int packageCount = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO()
                .getPackageCount(con, startTime, endTime);

        return new StatisticResult(getBundleString("statistic.sentPackage"),
                packageCount);
    }

}
