/*
 * Reports whether the FTPS service is running by reading the status of the GFTPSService singleton.
 * The answer is localized yes or no text under the "statistic.ftpsService" label rather than a
 * count.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.GFTPSService;
import com.evtenia.dpa.services.ServiceStatus;

import java.sql.Connection;
import java.util.Locale;

public class FTPSServiceStatisticWorker extends AbstractStatisticWorker
{

	public FTPSServiceStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
  	  	ServiceStatus st=GFTPSService.getInstance().getStatus();
       	String status=null;
      	// Only ServiceStatus.STARTED gives "text.yes". Every other status, null included, gives
      	// "text.no".
      	if(st==ServiceStatus.STARTED)
      		status=this.getBundleString("text.yes");
      	else
      		status=this.getBundleString("text.no");
      	
        return new StatisticResult(this.getBundleString(("statistic.ftpsService")), status);		
	}

}
