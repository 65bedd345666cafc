/*
 * Reports the value of UserDAO.getEnableduserCount for the stored connection under the localized
 * "statistic.adminUsers" label. A DAOException raised by the lookup propagates straight out of
 * run.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.user.UserDAO;

import java.sql.Connection;
import java.util.Locale;

public class AdminUserStatisticWorker extends AbstractStatisticWorker
{

	public AdminUserStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
        int _i=UserDAO.getEnableduserCount(con);
        return new StatisticResult(this.getBundleString(("statistic.adminUsers")), _i);		
	}

}
