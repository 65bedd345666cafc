/*
 * Counts AS2 protocol events logged between startTime and endTime across every domain that
 * DomainAPI.getDomains returns, using GlobalSearchAPI.getEventCount, and reports that count under
 * a localized label. Lucene query parse errors are wrapped so that run still throws only
 * DAOException.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AS2TransferStatisticWorker extends AbstractDateRangeStatisticWorker
{

	public AS2TransferStatisticWorker(Connection connection, Timestamp startDate, Timestamp endDate,
			Locale locale)
	{
		super(connection, startDate, endDate, locale);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.report.productusage.AbstractStatisticWorker#run()
	 */
	@Override
	public StatisticResult run() throws DAOException
	{
		int count=0;
		
		ArrayList<GlobalIndexProtocol> _l=new ArrayList<GlobalIndexProtocol>(Arrays.asList(new GlobalIndexProtocol[] {GlobalIndexProtocol.AS2}));
		try
		{
			Map<String, Integer> res=GlobalSearchAPI.getEventCount(startTime, endTime, _l, DomainAPI.getDomains());
			// A null or empty result leaves count at 0. Otherwise only the value of the first
			// entry the map's iterator yields is used, so with several entries the one reported
			// follows the map's iteration order.
			if(res!=null)
			{
				if(res.size()>0)
				{
					Set<Entry<String, Integer>> _es=res.entrySet();
					Iterator<Entry<String, Integer>> _it=_es.iterator();
					count=_it.next().getValue();
				}
			}
	        return new StatisticResult(this.getBundleString(("statistic.as2FileTransfer")), count);		  
		}
		catch (org.apache.lucene.queryparser.classic.ParseException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
	}

}
