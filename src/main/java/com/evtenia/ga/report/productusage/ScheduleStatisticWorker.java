/*
 * Reports the number of schedules known to ScheduledJobDAO, read over the inherited connection, as
 * a StatisticResult labelled by the "statistic.schedules" bundle entry.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.scheduler.ScheduledJobDAO;

import java.sql.Connection;
import java.util.Locale;

public class ScheduleStatisticWorker extends AbstractStatisticWorker {

    public ScheduleStatisticWorker(Connection con, Locale locale) {
        super(con, locale);
    }

    @Override
    public StatisticResult run() throws DAOException {
        // No time window applies here, unlike the date-range workers.
        int scheduleCount = ScheduledJobDAO.getScheduleCount(con);

        return new StatisticResult(getBundleString("statistic.schedules"),
                scheduleCount);
    }

}
