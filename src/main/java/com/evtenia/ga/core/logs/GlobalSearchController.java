/*
 * Turns UI search and chart requests into queries on the global log index through GlobalLogDAO. It
 * reshapes the DAO's keyed counts into fixed, ordered label and count lists for display. search
 * copies paging, date range, modules, domains and an optional single-user filter into a
 * GlobalIndexSearchRequest, and getEventCount limits its count to six transfer event types. Each
 * getTransferCountBy method asks the DAO for counts grouped by one time field, then emits one
 * FileTransferItem per bucket in calendar order. It reads each bucket through getIntValue, so
 * buckets with no data show zero. The class holds no fields, so calls share no state.
 */
package com.evtenia.ga.core.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.index.ReaderException;
import com.evtenia.ga.data.db.auditlog.FileTransferItem;
import com.evtenia.ga.data.db.auditlog.GlobalIndexSearchRequest;
import com.evtenia.ga.data.db.auditlog.GlobalIndexSearchResult;
import com.evtenia.ga.data.db.auditlog.GlobalLogDAO;
import com.evtenia.ga.data.db.auditlog.GlobalLogField;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexEvent;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.logs.GlobalSearchRequest;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.queryparser.classic.ParseException;

/**
 * All methods are static and protected, so only this package and subclasses can reach them, for
 * example through GlobalSearchAPI's delegating methods.
 */
public class GlobalSearchController {

	
	/**
	 * Builds an index request from the UI request and returns whatever GlobalLogDAO.searchIndex
	 * returns. The from and to dates must be non-null, because getTime is called on each.
	 */
	protected static GlobalIndexSearchResult search(GlobalSearchRequest search)
			throws IOException, ParseException, ReaderException {
		GlobalIndexSearchRequest s = new GlobalIndexSearchRequest();
		s.setSearchPhrase(search.getSearchString());
		s.setModules(search.getModuleList());
		s.setRangeStartDate(search.getFromDate().getTime());
		s.setRangeEndDate(search.getToDate().getTime());
		// The sort field is always start time, whatever the UI request holds.
		s.setSortField(GlobalLogField.STARTTIME, true);
		// Page size and record offset pass through unchanged from the UI request, so the caller
		// owns paging.
		s.setPageSize(search.getRows());
		s.setRecordOffset(search.getOffset());
		s.setDomains(search.getDomains());
		
		// The user filter is set only when a user string is present. It becomes a one-element
		// username list, and the operator text is parsed into an SQLOperator only in that case, so
		// a request without users never has its operator parsed.
		if (!StringUtilities.isEmpty(search.getUsers())) {
			List<String> users = new ArrayList<String>(1);
			users.add(search.getUsers());
			s.setUsernames(users);
			s.setUserOperator(RDBMSUtilities.SQLOperator.parse(search
					.getUserOperator()));
		}
		
		// Any IOException, ParseException or ReaderException from the DAO goes to the caller
		// uncaught.
		return GlobalLogDAO.searchIndex(s);
	}
	
	/**
	 * Get the transfer event count for the period FROM -> TO
	 * @param from the from date
	 * @param to the to date
	 * @param protocols the optional list of protocols to filter by. May be null or an empty list for no filter
	 * @param domains the domains to filter by
	 * @throws DAOException
	 */
	
	protected static Map<String, Integer> getEventCount(Timestamp from, Timestamp to,List<GlobalIndexProtocol> protocols, List<DomainVO> domains) throws DAOException, ParseException
	{
		// Only the date range, protocols and domains come from the caller. Modules and users are
		// not set on this request, and from and to must be non-null.
		GlobalIndexSearchRequest searchRequest = new GlobalIndexSearchRequest();
		searchRequest.setRangeStartDate(from.getTime());
		searchRequest.setRangeEndDate(to.getTime());
		searchRequest.setProtocols(protocols);
		searchRequest.setDomains(domains);
		
		// Only these six transfer event types are counted. The initial capacity of 6 matches the
		// number added.
		List<GlobalIndexEvent> events = new ArrayList<GlobalIndexEvent>(6);
		
		events.add(GlobalIndexEvent.UPLOAD);
		events.add(GlobalIndexEvent.DOWNLOAD);
    	events.add(GlobalIndexEvent.PULL);
    	events.add(GlobalIndexEvent.PUSH);
    	events.add(GlobalIndexEvent.SEND);
    	events.add(GlobalIndexEvent.RECEIVE);
    		
		searchRequest.setEvents(events);
		// The DAO's map is returned as is, with no zero-filling of missing events, unlike the
		// bucketed methods below.
		return GlobalLogDAO.getEventCount(searchRequest);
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
	protected static List<FileTransferItem> getTransferCountByHour( UserSession aSession, Timestamp from, Timestamp to, List<GlobalIndexModule> modules, List<DomainVO> domains ) throws DAOException
	{
		// Looks up bucket keys as the strings "0" to "23", and ignores any other key the DAO
		// returns. The list always has 24 entries in hour order. For example, a map of {"9"=4}
		// yields 4 at index 9 and 0 at every other index.
		Map<String, Integer> result = GlobalLogDAO.getTransferCountBy(from, to, modules, GlobalLogField.HOUR, domains);
		List<FileTransferItem> transfers = new ArrayList<FileTransferItem>();
		transfers.add(new FileTransferItem("0", getIntValue(result, "0")));
		transfers.add(new FileTransferItem("1", getIntValue(result, "1")));
		transfers.add(new FileTransferItem("2", getIntValue(result, "2")));
		transfers.add(new FileTransferItem("3", getIntValue(result, "3")));
		transfers.add(new FileTransferItem("4", getIntValue(result, "4")));
		transfers.add(new FileTransferItem("5", getIntValue(result, "5")));
		transfers.add(new FileTransferItem("6", getIntValue(result, "6")));
		transfers.add(new FileTransferItem("7", getIntValue(result, "7")));
		transfers.add(new FileTransferItem("8", getIntValue(result, "8")));
		transfers.add(new FileTransferItem("9", getIntValue(result, "9")));
		transfers.add(new FileTransferItem("10", getIntValue(result, "10")));
		transfers.add(new FileTransferItem("11", getIntValue(result, "11")));
		transfers.add(new FileTransferItem("12", getIntValue(result, "12")));
		transfers.add(new FileTransferItem("13", getIntValue(result, "13")));
		transfers.add(new FileTransferItem("14", getIntValue(result, "14")));
		transfers.add(new FileTransferItem("15", getIntValue(result, "15")));
		transfers.add(new FileTransferItem("16", getIntValue(result, "16")));
		transfers.add(new FileTransferItem("17", getIntValue(result, "17")));
		transfers.add(new FileTransferItem("18", getIntValue(result, "18")));
		transfers.add(new FileTransferItem("19", getIntValue(result, "19")));
		transfers.add(new FileTransferItem("20", getIntValue(result, "20")));
		transfers.add(new FileTransferItem("21", getIntValue(result, "21")));
		transfers.add(new FileTransferItem("22", getIntValue(result, "22")));
		transfers.add(new FileTransferItem("23", getIntValue(result, "23")));
		
		// The returned list is a new ArrayList on each call, so callers may change it without
		// affecting later calls.
		return transfers;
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
	protected static List<FileTransferItem> getTransferCountByDayOfWeek( UserSession aSession, Timestamp from, Timestamp to, List<GlobalIndexModule> modules, List<DomainVO> domains ) throws DAOException
	{
		// Keys "1" to "7" map to Sun through Sat, so the DAO's day-of-week values are read as 1
		// for Sunday. A count under "2" shows as Mon. The list always has 7 entries, Sunday first.
		Map<String, Integer> result = GlobalLogDAO.getTransferCountBy(from, to, modules, GlobalLogField.DAY_OF_WEEK, domains);
		List<FileTransferItem> transfers = new ArrayList<FileTransferItem>();
		transfers.add(new FileTransferItem("Sun", getIntValue(result, "1")));
		transfers.add(new FileTransferItem("Mon", getIntValue(result, "2")));
		transfers.add(new FileTransferItem("Tue", getIntValue(result, "3")));
		transfers.add(new FileTransferItem("Wed", getIntValue(result, "4")));
		transfers.add(new FileTransferItem("Thu", getIntValue(result, "5")));
		transfers.add(new FileTransferItem("Fri", getIntValue(result, "6")));
		transfers.add(new FileTransferItem("Sat", getIntValue(result, "7")));
		return transfers;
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
	protected static List<FileTransferItem> getTransferCountByMonth( UserSession aSession, Timestamp from, Timestamp to, List<GlobalIndexModule> modules, List<DomainVO> domains ) throws DAOException
	{
		// Month keys are zero-based here, with "0" for Jan through "11" for Dec. This differs from
		// the one-based day-of-week and day-of-month keys, and a count stored under "12" would be
		// dropped. The list always has 12 entries.
		Map<String, Integer> result = GlobalLogDAO.getTransferCountBy(from, to, modules, GlobalLogField.MONTH, domains);
		List<FileTransferItem> transfers = new ArrayList<FileTransferItem>();
		transfers.add(new FileTransferItem("Jan", getIntValue(result, "0")));
		transfers.add(new FileTransferItem("Feb", getIntValue(result, "1")));
		transfers.add(new FileTransferItem("Mar", getIntValue(result, "2")));
		transfers.add(new FileTransferItem("Apr", getIntValue(result, "3")));
		transfers.add(new FileTransferItem("May", getIntValue(result, "4")));
		transfers.add(new FileTransferItem("Jun", getIntValue(result, "5")));
		transfers.add(new FileTransferItem("Jul", getIntValue(result, "6")));
		transfers.add(new FileTransferItem("Aug", getIntValue(result, "7")));
		transfers.add(new FileTransferItem("Sep", getIntValue(result, "8")));
		transfers.add(new FileTransferItem("Oct", getIntValue(result, "9")));
		transfers.add(new FileTransferItem("Nov", getIntValue(result, "10")));
		transfers.add(new FileTransferItem("Dec", getIntValue(result, "11")));
		return transfers;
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
	protected static List<FileTransferItem> getTransferCountByDayOfMonth( UserSession aSession, Timestamp from, Timestamp to, List<GlobalIndexModule> modules, List<DomainVO> domains ) throws DAOException
	{
		// Always returns 31 entries keyed "1" to "31", whatever the date range. Days missing from
		// the map, including days some months lack, read as 0, and any key "0" is ignored.
		Map<String, Integer> result = GlobalLogDAO.getTransferCountBy(from, to, modules, GlobalLogField.DAY_OF_MONTH, domains);
		List<FileTransferItem> transfers = new ArrayList<FileTransferItem>();
		transfers.add(new FileTransferItem("1", getIntValue(result, "1")));
		transfers.add(new FileTransferItem("2", getIntValue(result, "2")));
		transfers.add(new FileTransferItem("3", getIntValue(result, "3")));
		transfers.add(new FileTransferItem("4", getIntValue(result, "4")));
		transfers.add(new FileTransferItem("5", getIntValue(result, "5")));
		transfers.add(new FileTransferItem("6", getIntValue(result, "6")));
		transfers.add(new FileTransferItem("7", getIntValue(result, "7")));
		transfers.add(new FileTransferItem("8", getIntValue(result, "8")));
		transfers.add(new FileTransferItem("9", getIntValue(result, "9")));
		transfers.add(new FileTransferItem("10", getIntValue(result, "10")));
		transfers.add(new FileTransferItem("11", getIntValue(result, "11")));
		transfers.add(new FileTransferItem("12", getIntValue(result, "12")));
		transfers.add(new FileTransferItem("13", getIntValue(result, "13")));
		transfers.add(new FileTransferItem("14", getIntValue(result, "14")));
		transfers.add(new FileTransferItem("15", getIntValue(result, "15")));
		transfers.add(new FileTransferItem("16", getIntValue(result, "16")));
		transfers.add(new FileTransferItem("17", getIntValue(result, "17")));
		transfers.add(new FileTransferItem("18", getIntValue(result, "18")));
		transfers.add(new FileTransferItem("19", getIntValue(result, "19")));
		transfers.add(new FileTransferItem("20", getIntValue(result, "20")));
		transfers.add(new FileTransferItem("21", getIntValue(result, "21")));
		transfers.add(new FileTransferItem("22", getIntValue(result, "22")));
		transfers.add(new FileTransferItem("23", getIntValue(result, "23")));
		transfers.add(new FileTransferItem("24", getIntValue(result, "24")));
		transfers.add(new FileTransferItem("25", getIntValue(result, "25")));
		transfers.add(new FileTransferItem("26", getIntValue(result, "26")));
		transfers.add(new FileTransferItem("27", getIntValue(result, "27")));
		transfers.add(new FileTransferItem("28", getIntValue(result, "28")));
		transfers.add(new FileTransferItem("29", getIntValue(result, "29")));
		transfers.add(new FileTransferItem("30", getIntValue(result, "30")));
		transfers.add(new FileTransferItem("31", getIntValue(result, "31")));
		
		return transfers;
	}	
	
	
	/**
	 * Returns the mapped count unboxed, or 0 when the key is absent or mapped to null, so every
	 * bucket gets a number. aMap itself must be non-null.
	 */
	private static int getIntValue(Map<String, Integer> aMap, String aKey) {
		Integer i = aMap.get(aKey);
		if (i == null) {
			return 0;
		}
		return i;
	}
}
