/*
 * Reports the number returned by GroupDAO.getGroupCount for the stored connection, labelled with
 * the localized "statistic.adminGroups" text. A failure in the lookup reaches the caller as
 * DAOException.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.user.GroupDAO;

import java.sql.Connection;
import java.util.Locale;

public class AdminGroupStatisticWorker extends AbstractStatisticWorker
{

	public AdminGroupStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
        int _i=GroupDAO.getGroupCount(con);
        return new StatisticResult(this.getBundleString(("statistic.adminGroups")), _i);		
	}

}
