/*
 * Reports whether the agent service is running by reading the current status of the AgentService
 * singleton. The result is localized yes or no text instead of a count.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.ServiceStatus;
import com.evtenia.ga.agent.server.AgentService;

import java.sql.Connection;
import java.util.Locale;

public class AgentServiceStatisticWorker extends AbstractStatisticWorker
{

	public AgentServiceStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
  	  	ServiceStatus st=AgentService.getInstance().getStatus();      	 	
       	String status=null;
      	// Only ServiceStatus.STARTED maps to "text.yes". Any other status, null included, gives
      	// "text.no", and both words come from the same bundle as the label.
      	if(st==ServiceStatus.STARTED)
      		status=this.getBundleString("text.yes");
      	else
      		status=this.getBundleString("text.no");
      	
        return new StatisticResult(this.getBundleString(("statistic.agentService")), status);		
	}

}
