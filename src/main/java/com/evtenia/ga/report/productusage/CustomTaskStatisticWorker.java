/*
 * Reports the number returned by TaskDAO.getCustomTaskCount for the stored connection under the
 * localized "statistic.customTask" label. Any DAOException from the lookup propagates unchanged.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.project.TaskDAO;

import java.sql.Connection;
import java.util.Locale;

public class CustomTaskStatisticWorker extends AbstractStatisticWorker
{

	public CustomTaskStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
		int _i=TaskDAO.getCustomTaskCount(con);
        return new StatisticResult(this.getBundleString(("statistic.customTask")), _i);		
	}

}
