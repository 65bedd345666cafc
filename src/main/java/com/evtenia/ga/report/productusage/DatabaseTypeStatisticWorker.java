/*
 * Reports the database behind the stored connection as text under the localized
 * "statistic.database" label. The text joins the JDBC metadata's product name and product version
 * with one space.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Locale;

public class DatabaseTypeStatisticWorker extends AbstractStatisticWorker
{

	public DatabaseTypeStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
		String _dbname="";
		try
		{
			DatabaseMetaData _meta = con.getMetaData();     
			// String concatenation turns a null name or version into the word "null" instead of
			// failing.
			_dbname=_meta.getDatabaseProductName()+" "+_meta.getDatabaseProductVersion();	
		}
		catch(SQLException e)
		{
			// JDBC metadata failures are rethrown as DAOException, so run keeps one checked
			// exception type.
			throw new DAOException(e.getMessage(), e);
		}
		
        return new StatisticResult(this.getBundleString(("statistic.database")), _dbname);  		
	}

}
