/*
 * Counts AS4 protocol events logged between startTime and endTime across all domains from
 * DomainAPI.getDomains, via GlobalSearchAPI.getEventCount, and reports the count under a localized
 * label. A Lucene query parse error is wrapped so that run throws only DAOException.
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

public class AS4TransferStatisticWorker extends AbstractDateRangeStatisticWorker
{

	public AS4TransferStatisticWorker(Connection connection, Timestamp startDate, Timestamp endDate, Locale locale)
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
		
		ArrayList<GlobalIndexProtocol> _l=new ArrayList<GlobalIndexProtocol>(Arrays.asList(new GlobalIndexProtocol[] {GlobalIndexProtocol.AS4}));
		try
		{
			Map<String, Integer> res=GlobalSearchAPI.getEventCount(startTime, endTime, _l, DomainAPI.getDomains());
			// A null or empty map leaves count at 0. Otherwise only the first entry produced by
			// the map's iterator is read, so if several entries come back, the reported one
			// depends on the map's iteration order.
			if(res!=null)
			{
				if(res.size()>0)
				{
					Set<Entry<String, Integer>> _es=res.entrySet();
					Iterator<Entry<String, Integer>> _it=_es.iterator();
					count=_it.next().getValue();
				}
			}
	        return new StatisticResult(this.getBundleString(("statistic.as4FileTransfer")), count);		  
		}
		catch (org.apache.lucene.queryparser.classic.ParseException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
	}

}
