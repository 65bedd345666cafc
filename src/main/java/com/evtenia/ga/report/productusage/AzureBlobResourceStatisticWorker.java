/*
 * Reports how many resources of type "azureblob" exist. ResourceDAO.countResources receives the
 * stored connection, that type key, and null, null, 0 and 0 for its remaining arguments. The
 * result is labelled with the localized "statistic.resourceAzureBlob" text.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.resource.ResourceDAO;

import java.sql.Connection;
import java.util.Locale;

public class AzureBlobResourceStatisticWorker extends AbstractStatisticWorker
{

	public AzureBlobResourceStatisticWorker(Connection conn, Locale locale)
	{
		super(conn, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
		int blobCount=ResourceDAO.countResources(con, "azureblob", null, null, 0, 0);
        return new StatisticResult(this.getBundleString(("statistic.resourceAzureBlob")), blobCount);
	}

}
