/*
 * Static facade in which each method forwards its arguments unchanged to one of two
 * implementations. GlobalLogDBImpl handles the relational global log tables through a
 * caller-supplied Connection, and GlobalLogIndexImpl handles the index: indexing, search, counts,
 * aggregates and purging. The facade opens, commits and closes nothing itself, so connection and
 * transaction handling, like the IndexWriterWrapper's lifecycle, stay with the caller.
 */
package com.evtenia.ga.data.db.auditlog;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.index.ReaderException;
import com.evtenia.ga.data.db.IndexWriterWrapper;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSource;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.CompletedJobsByProjectVO;
import com.evtenia.ga.projects.JobBarChartItem;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.AlreadyClosedException;

public class GlobalLogDAO {


	/**
	 * Only inserts, one row per map entry; replacing a log's values therefore needs
	 * deleteGlobalLogValues to run first on the same connection.
	 */
	public static void insertGlobalLogValues(Connection conn, int logId, Map<String, String> values) throws DAOException{
		
		GlobalLogDBImpl.insertGlobalLogValues(conn, logId, values);
		
	}

	public static void deleteGlobalLogValues(Connection conn, int logId) throws DAOException{
		
		GlobalLogDBImpl.deleteGlobalLogValues(conn, logId);
		
	}

	public static List<GlobalLogVO> getGlobalLogs(Connection conn) throws DAOException{
		
		return GlobalLogDBImpl.getGlobalLogs(conn);
		
	}

	/**
	 * The writer belongs to the caller; AlreadyClosedException propagates if it has already been
	 * closed.
	 */
	public static void indexRecord(IndexWriterWrapper writer, SourceData source) throws AlreadyClosedException, IOException {

		GlobalLogIndexImpl.indexRecord(writer, source);
	}

	/**
	 * Unlike the DB methods, index search errors are not wrapped in DAOException; ParseException
	 * and ReaderException reach the caller directly.
	 */
	public static GlobalIndexSearchResult searchIndex(GlobalIndexSearchRequest request) 
	throws IOException, ParseException, ReaderException{
		
		return GlobalLogIndexImpl.search(request);
		
	}

	public static void updateGlobalLog(Connection conn, GlobalLogVO  vo) throws DAOException{
		
		GlobalLogDBImpl.updateGlobalLog(conn, vo);
		
	}

	/**
	 * The implementation assigns the new id from a sequence and writes it back into vo, so
	 * vo.getId() holds the new id after this returns.
	 */
	public static void insertGlobalLog(Connection conn, GlobalLogVO  vo) throws DAOException{
			
		GlobalLogDBImpl.insertGlobalLog(conn, vo);
		
	}

	public static void updateGlobalLogStatus(Connection conn, int logId, GlobalLogStatus status) throws DAOException{
		
		GlobalLogDBImpl.updateGlobalLogStatus(conn, logId, status);
	
	}

	/**
	 * Uses the same request type as searchIndex, so a request built for a search can also be
	 * counted.
	 */
	public static Map<String, Integer> getEventCount(GlobalIndexSearchRequest request)throws DAOException, ParseException{
		
		return GlobalLogIndexImpl.getEventCount(request);
						
	}
	
	public static Map<String,Integer> getJobCountBy(Timestamp start, Timestamp end, GlobalLogField fieldName, String userName, String[] severity, List<DomainVO> domains) throws DAOException{
			
		return GlobalLogIndexImpl.getJobCountBy(start, end, fieldName, userName, severity, domains);
					
	}
	
	public static Map<String,JobBarChartItem> getJobFileAuditInfo(Timestamp start, Timestamp end, GlobalLogField fieldName, String userName, String[] severity, List<DomainVO> domains) throws DAOException{
		
		return GlobalLogIndexImpl.getJobFileAuditInfo(start, end, fieldName, userName, severity, domains);
					
	}
	
	/**
	 * sumFields is varargs, so several fields can be summed per groupBy value; count limits how
	 * many entries come back.
	 */
	public static List<Map.Entry<String, Long>> getTopSumData(Query query, int count, GlobalLogField groupBy, GlobalLogField... sumFields) throws DAOException{
		
		return GlobalLogIndexImpl.getTopSumData(query, count, groupBy, sumFields);
		
	}
	
	public static List<Map.Entry<String, Integer>> getTopCount(BooleanQuery query, int count, GlobalLogField countField) throws DAOException{
		
		return GlobalLogIndexImpl.getTopCount(query, count, countField);
		
	}
	
	public static Map<String, Integer> getTransferCountBy(Timestamp start,	Timestamp end, List<GlobalIndexModule> modules, GlobalLogField fieldName, List<DomainVO> domains) throws DAOException {

		return GlobalLogIndexImpl.getTransferCountBy(start, end, modules, fieldName, domains);

	}

	public static List<CompletedJobsByProjectVO> getProjectExecutionActivity(Timestamp start, Timestamp end, List<DomainVO> domains)
	throws DAOException {
		
		return GlobalLogIndexImpl.getProjectExecutionActivity(start, end, domains);

	}
	
	/**
	 * Hands the writer, the source category and the cutoff timestamp to the index implementation;
	 * the writer stays open and owned by the caller.
	 */
	public static void purgeIndex(IndexWriterWrapper writer, GlobalIndexSource source, Timestamp date)
	throws IOException {
		
		GlobalLogIndexImpl.purgeIndex(writer, source, date);

	}

}
