/*
 * Reports the number returned by EncryptedFolderDAO.getEncryptedFolderCount for the stored
 * connection as a StatisticResult labelled with the localized "statistic.encryptedFolder" text.
 * Any DAOException from the count reaches the caller.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderDAO;

import java.sql.Connection;
import java.util.Locale;

public class EncryptedFolderStatisticWorker extends AbstractStatisticWorker
{

	public EncryptedFolderStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
        int _i=EncryptedFolderDAO.getEncryptedFolderCount(con);
        return new StatisticResult(this.getBundleString(("statistic.encryptedFolder")), _i);		  		
	}

}
