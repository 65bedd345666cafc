/*
 * Base of the statistic workers, holding the connection and locale. Each subclass implements run
 * to produce one labelled StatisticResult.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractStatisticWorker 
{
	protected Connection con=null;
	protected Locale locale=null;
	
	public AbstractStatisticWorker(Connection conn, Locale locale)
	{
		this.con=conn;
		this.locale=locale;
	}

	public abstract StatisticResult run() throws DAOException;
	
	protected String getBundleString(String key)
	{
		// A missing bundle or key throws the unchecked MissingResourceException rather than
		// DAOException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.ProductUsageReport", locale).getString(key);
	}
}
