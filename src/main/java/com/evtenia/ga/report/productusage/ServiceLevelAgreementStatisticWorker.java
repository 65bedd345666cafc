/*
 * Reports the count from ServiceLevelAgreementDAO.getStatisticCount, read over the inherited
 * connection, as a StatisticResult with a localized label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementDAO;

import java.sql.Connection;
import java.util.Locale;

public class ServiceLevelAgreementStatisticWorker extends AbstractStatisticWorker {

    public ServiceLevelAgreementStatisticWorker(Connection con, Locale locale) {
        super(con, locale);
    }

    @Override
    public StatisticResult run() throws DAOException {
        // No date window is applied to this count.
        int statisticCount = ServiceLevelAgreementDAO.getStatisticCount(con);

        return new StatisticResult(getBundleString("statistic.serviceLevelAgreements"),
                statisticCount);
    }

}
