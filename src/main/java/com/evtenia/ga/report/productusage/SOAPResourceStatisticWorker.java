/*
 * Counts resources of the "soap" type through the inherited connection and returns that number as
 * a StatisticResult labelled from the locale bundle.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.resource.ResourceDAO;

import java.sql.Connection;
import java.util.Locale;

public class SOAPResourceStatisticWorker extends AbstractStatisticWorker {

    public SOAPResourceStatisticWorker(Connection con, Locale locale) {
        super(con, locale);
    }

    @Override
    public StatisticResult run() throws DAOException {
        // Only the type string differs between the resource workers; the null and zero arguments
        // are passed to ResourceDAO unchanged.
        int countResources = ResourceDAO.countResources(con, "soap", null, null, 0, 0);
        return new StatisticResult(getBundleString("statistic.resourceSOAP"), countResources);
    }

}
