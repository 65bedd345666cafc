/*
 * Reports how many secure forms SecureFormDAO finds over the inherited connection, as a
 * StatisticResult labelled by the "statistic.secureForm" bundle entry.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.secureform.SecureFormDAO;

import java.sql.Connection;
import java.util.Locale;

public class SecureFormStatisticWorker extends AbstractStatisticWorker {

    public SecureFormStatisticWorker(Connection con, Locale locale) {
        super(con, locale);
    }

    @Override
    public StatisticResult run() throws DAOException {
        // No time window applies; this is a count of stored forms.
        int secureFormCount = SecureFormDAO.getSecureFormCount(con);

        return new StatisticResult(getBundleString("statistic.secureForm"),
                secureFormCount);
    }

}
