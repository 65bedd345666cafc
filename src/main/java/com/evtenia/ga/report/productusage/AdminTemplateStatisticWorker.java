/*
 * Reports the number returned by TemplateDAO.getTemplateCount for the stored connection as a
 * StatisticResult labelled by the localized "statistic.adminTemplate" text. Any DAOException from
 * the lookup reaches the caller unchanged.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.user.template.TemplateDAO;

import java.sql.Connection;
import java.util.Locale;

public class AdminTemplateStatisticWorker extends AbstractStatisticWorker
{

	public AdminTemplateStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
        int _i=TemplateDAO.getTemplateCount(con);
        return new StatisticResult(this.getBundleString(("statistic.adminTemplate")), _i);		
	}

}
