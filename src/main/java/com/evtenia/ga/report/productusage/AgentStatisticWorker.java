/*
 * Reports the number returned by AgentDAO.getAgentCount for the stored connection under the
 * localized "statistic.agent" label. Any DAOException from that call propagates unchanged.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.agent.AgentDAO;

import java.sql.Connection;
import java.util.Locale;

public class AgentStatisticWorker extends AbstractStatisticWorker
{

	public AgentStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
        int _i=AgentDAO.getAgentCount(con);
        return new StatisticResult(this.getBundleString(("statistic.agent")), _i);		
	}

}
