package com.evtenia.ga.core.logs;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.index.ReaderException;
import com.evtenia.ga.data.db.auditlog.FileTransferItem;
import com.evtenia.ga.data.db.auditlog.GlobalIndexSearchResult;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.logs.GlobalSearchRequest;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.lucene.queryparser.classic.ParseException;

/**
 * This facade interface encapsulates common utilities 
 * used with the Global Search facility.
 * 
 */

public class GlobalSearchAPI
{

	/**
	 * Search the global index.
	 * @param search the search request
	 */
	public static GlobalIndexSearchResult search(
			GlobalSearchRequest search) throws IOException, ParseException,
			ReaderException {
		// Static facade; every method forwards unchanged to the matching controller method.
		return GlobalSearchController.search(search);
	}

	/**
	 * Get the transfer event count for the period FROM -> TO
	 * @param from the from date
	 * @param to the to date
	 * @param protocols the optional list of protocols to filter by. May be null or an empty list for no filter
	 * @param domains the domains to filter by
	 * @throws DAOException
	 */
	
	public static Map<String, Integer> getEventCount(Timestamp from, Timestamp to,List<GlobalIndexProtocol> protocols, List<DomainVO> domains) throws DAOException, ParseException
	{
		// Returns counts keyed by event, limited to the six transfer events the controller sets;
		// protocols may be null or empty for no filter.
		return GlobalSearchController.getEventCount(from, to,protocols, domains);
	}
	
	/**
	 * Obtain a count of transfers by hour for the specified date range.
	 * @param aSession the user session
	 * @param from timestamp
	 * @param to timestamp
	 * @param modules (nullable)
	 * @param domains (nullable)
	 * @throws DAOException
	 */
	public static List<FileTransferItem> getTransferCountByHour( UserSession aSession, Timestamp from, Timestamp to, List<GlobalIndexModule> modules, List<DomainVO> domains ) throws DAOException
	{
		// Always returns 24 entries, hours 0 to 23, with zero for hours that had no transfers.
		return GlobalSearchController.getTransferCountByHour( aSession, from, to, modules, domains );
	}

	/**
	 * Obtain a count of transfer by day of week for the specified date range.
	 * @param aSession the user session
	 * @param from timestamp
	 * @param to timestamp
	 * @param modules (nullable)
	 * @param domains (nullable)
	 * @throws DAOException
	 */
	public static List<FileTransferItem> getTransferCountByDayOfWeek( UserSession aSession, Timestamp from, Timestamp to, List<GlobalIndexModule> modules, List<DomainVO> domains ) throws DAOException
	{
		// Always returns seven entries in order Sun to Sat.
		return GlobalSearchController.getTransferCountByDayOfWeek( aSession, from, to, modules, domains );
	}

	/**
	 * Obtain a count of transfer by month for the specified date range.
	 * @param aSession the user session
	 * @param from timestamp
	 * @param to timestamp
	 * @param modules (nullable)
	 * @param domains (nullable)
	 * @throws DAOException
	 */
	public static List<FileTransferItem> getTransferCountByMonth( UserSession aSession, Timestamp from, Timestamp to, List<GlobalIndexModule> modules, List<DomainVO> domains ) throws DAOException
	{
		// Always returns twelve entries in order Jan to Dec.
		return GlobalSearchController.getTransferCountByMonth( aSession, from, to, modules, domains );
	}

	/**
	 * Obtain a count of transfer by day of month for the specified date range.
	 * @param aSession the user session
	 * @param from timestamp
	 * @param to timestamp
	 * @param modules (nullable)
	 * @param domains (nullable)
	 * @throws DAOException
	 */
	public static List<FileTransferItem> getTransferCountByDayOfMonth( UserSession aSession, Timestamp from, Timestamp to, List<GlobalIndexModule> modules, List<DomainVO> domains ) throws DAOException
	{
		// Always returns 31 entries labelled 1 to 31, even for shorter months in the range.
		return GlobalSearchController.getTransferCountByDayOfMonth( aSession, from, to, modules, domains );
	}	
}
