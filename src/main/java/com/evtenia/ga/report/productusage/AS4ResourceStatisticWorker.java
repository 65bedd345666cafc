/*
 * Produces one product usage figure, the number of resources of type "as4". It passes the stored
 * connection and that type key to ResourceDAO.getMFTResourceCount and pairs the result with a
 * localized label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.resource.ResourceDAO;

import java.sql.Connection;
import java.util.Locale;

public class AS4ResourceStatisticWorker extends AbstractStatisticWorker
{

	public AS4ResourceStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
		int resourceCount=ResourceDAO.getMFTResourceCount(con, "as4");
		return new StatisticResult(this.getBundleString(("statistic.resourceAS4")), resourceCount);
	}

}
