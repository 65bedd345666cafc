/*
 * Reports WebClientBrandDAO.getBrandCount for the stored connection as a StatisticResult under the
 * localized "statistic.webClientBrand" label. Any DAOException from the count reaches the caller
 * unchanged.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.wcbrand.WebClientBrandDAO;

import java.sql.Connection;
import java.util.Locale;

public class BrandStatisticWorker extends AbstractStatisticWorker
{

	public BrandStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
		int brandCount=WebClientBrandDAO.getBrandCount(con);
        return new StatisticResult(this.getBundleString(("statistic.webClientBrand")), brandCount);		  	
	}

}
