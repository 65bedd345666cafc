/*
 * Reports AgentGroupDAO.getGroupCount for the stored connection under the localized
 * "statistic.agentGroup" label. It uses a different DAO from the admin group count, and DAO
 * failures propagate as DAOException.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.agent.AgentGroupDAO;

import java.sql.Connection;
import java.util.Locale;

public class AgentGroupStatisticWorker extends AbstractStatisticWorker
{

	public AgentGroupStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
        int _i=AgentGroupDAO.getGroupCount(con);
        return new StatisticResult(this.getBundleString(("statistic.agentGroup")), _i);		
	}

}
