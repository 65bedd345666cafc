/*
 * Counts secure form payloads submitted between the inherited start and end times and reports them
 * under the "statistic.submittedForms" label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.secureform.PayloadDAO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;

public class SubmittedSecureFormStatisticWorker extends AbstractDateRangeStatisticWorker {

    public SubmittedSecureFormStatisticWorker(Connection con, Timestamp start, Timestamp end, Locale locale) {
        super(con, start, end, locale);
    }

    @Override
    public StatisticResult run() throws DAOException {
        // The payload count from PayloadDAO is the number reported as submitted forms.
        int fileCount = PayloadDAO.getSubmittedPayloadCount(con, startTime, endTime);

        return new StatisticResult(getBundleString("statistic.submittedForms"),
                fileCount);
    }

}
