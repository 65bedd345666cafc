/*
 * Reports the value of ActiveSystemDAO.getClusterCount for the stored connection under the
 * localized "statistic.cluster" label. A DAOException from that query propagates out of run
 * unchanged.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.system.ActiveSystemDAO;

import java.sql.Connection;
import java.util.Locale;

public class ClusterStatisticWorker extends AbstractStatisticWorker
{

	public ClusterStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
		int _i=ActiveSystemDAO.getClusterCount(con);
        return new StatisticResult(this.getBundleString(("statistic.cluster")), _i);		
	}

}
