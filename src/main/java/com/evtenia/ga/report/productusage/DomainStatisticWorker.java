/*
 * Reports the value of DomainDAO.getEnabledDomainCount for the stored connection under the
 * localized "statistic.domains" label. A DAOException raised by that call propagates unchanged.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainDAO;

import java.sql.Connection;
import java.util.Locale;

public class DomainStatisticWorker extends AbstractStatisticWorker
{

	public DomainStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
        int _i=DomainDAO.getEnabledDomainCount(con);
        return new StatisticResult(this.getBundleString(("statistic.domains")), _i);        
	}

}
