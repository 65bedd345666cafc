/*
 * Turns audit-log value objects for the drive service into Lucene documents and runs paged
 * searches over them. indexRecordToGoDrive stores each set value in its own field and also joins
 * the searchable values into one CONTENTS text field. basicSearch parses free text against that
 * CONTENTS field, while advancedSearch matches individual fields. Each search first builds a
 * BooleanQuery of MUST clauses, starting with a START_TIME range. It then counts all hits, fetches
 * the top hits sorted by the given field, and copies one page of stored documents into an
 * IndexSearchResult together with the total count. Field names come from AuditLogField for both
 * indexing and querying, so the two sides use the same names.
 */
package com.evtenia.ga.data.db.auditlog;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.event.GoDriveEventType;
import com.evtenia.ga.data.db.IndexWriterWrapper;
import com.evtenia.ga.data.db.LuceneConstants;
import com.evtenia.ga.data.db.LuceneUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.TotalHitCountCollector;

public class GoDriveAuditLogIndexImpl 
{
	/**
	 * Separator placed after each value appended to CONTENTS, so adjacent values stay separate
	 * words when the text is tokenized.
	 */
	private static final String DELIMITER_CHAR = " ";
	
	/**
	 * Builds one document from log and adds it through writer. Strings that
	 * StringUtilities.isEmpty rejects, and numbers equal to -1, are left out entirely, so field
	 * queries never match such records on those fields. Event id, domain, success flag, start and
	 * end time, associated user id, INDEXED and CONTENTS are added for every record. An
	 * IOException from the writer is rethrown as a DAOException.
	 */
	protected static void indexRecordToGoDrive(IndexWriterWrapper writer, GoDriveAuditLogVO log) throws DAOException {
		long eventId = log.getEventId();
		GoDriveEventType eventType = log.getEventType();
		String isSuccessful = String.valueOf(log.isSuccessful());
		long startTime = log.getStartTime();
		long endTime = log.getEndTime();
		String systemName = log.getSystemName();
		
		String fileName = log.getFileName();
		String folderName = log.getFolderName();
		String originFolderName = log.getOriginFolderName();
		String destinationFolderName = log.getDestinationFolderName();		
		String previousName = log.getPreviousName();
		String newName = log.getNewName();
		
		long fileSize = log.getFileSize();
		long lastModified = log.getLastModified();
		
		String sessionId = log.getTrackingId();
		String deviceId = log.getDeviceId();
		String userName = log.getUserName();
		int userId = log.getUserId();
		String localIp = log.getLocalIp();
		int localPort = log.getLocalPort();
		String remoteIp = log.getRemoteIp();
		int remotePort = log.getRemotePort();
		String comment = log.getComment();
		int associatedUserId = log.getAssociatedUserId();
		String associatedEmail = log.getAssociatedEmail();
		int restoredFromRevision = log.getRestoredFromRevision();
		String errorMessage = log.getErrorMessage();
		DeviceClientStatus deviceStatus = log.getDeviceStatus();

		int domain = log.getDomainId();
		
		// Collects the free-text values for the CONTENTS field. Event type and device status
		// contribute their labels in the system log locale, not their codes, so basic search
		// matches the label wording.
		StringBuffer _contents = new StringBuffer();
		
		Document doc = new Document();
		doc.add(new LongField(AuditLogField.EVENT_ID.getName(), eventId, Field.Store.YES));
		doc.add(new IntField(AuditLogField.DOMAIN.getName(), domain, Field.Store.YES));
		
		if (eventType != null) {
			// StringField indexes the code as one untokenized term, so the TermQuery in
			// advancedSearch must pass the exact code.
			doc.add(new StringField(AuditLogField.EVENT_TYPE.getName(), eventType.getCode(), Field.Store.YES));			
			_contents.append(eventType.getLabel(DPASettings.getCurrentSettings().getSystemLogLocale()));
			_contents.append(DELIMITER_CHAR);
		}

		// Holds the literal "true" or "false" from String.valueOf, which is the form the two other
		// searches query with.
		doc.add(new StringField(AuditLogField.SUCCESSFUL.getName(), isSuccessful, Field.Store.YES));
		// LongField indexes the value numerically so the NumericRangeQuery time filters in the
		// searches can select on it.
		doc.add(new LongField(AuditLogField.START_TIME.getName(), startTime, Field.Store.YES));
		doc.add(new LongField(AuditLogField.END_TIME.getName(), endTime, Field.Store.YES));

		if (!StringUtilities.isEmpty(systemName)) {
			doc.add(new StringField(AuditLogField.SYSTEM_NAME.getName(), systemName, Field.Store.YES));
			_contents.append(systemName).append(DELIMITER_CHAR);
		}

		if (!StringUtilities.isEmpty(fileName)) {
			// TextField tokenizes the name, so a parsed path query in advancedSearch can match
			// single words of it.
			doc.add(new TextField(AuditLogField.FILE_NAME.getName(), fileName, Field.Store.YES));
			_contents.append(fileName).append(DELIMITER_CHAR);
		}
			
		if (!StringUtilities.isEmpty(folderName)) {
			doc.add(new TextField(AuditLogField.FOLDER_NAME.getName(), folderName, Field.Store.YES));
			_contents.append(folderName).append(DELIMITER_CHAR);
		}
		
		if (!StringUtilities.isEmpty(originFolderName)) {
			doc.add(new TextField(AuditLogField.ORIGIN_FOLDER_NAME.getName(), originFolderName, Field.Store.YES));
			_contents.append(originFolderName).append(DELIMITER_CHAR);
		}

		if (!StringUtilities.isEmpty(destinationFolderName)) {
			doc.add(new TextField(AuditLogField.DESTINATION_FOLDER_NAME.getName(), destinationFolderName, Field.Store.YES));
			_contents.append(destinationFolderName).append(DELIMITER_CHAR);
		}
		
		if (!StringUtilities.isEmpty(previousName)) {
			doc.add(new TextField(AuditLogField.PREVIOUS_NAME.getName(), previousName, Field.Store.YES));	
			_contents.append(previousName).append(DELIMITER_CHAR);		
		}

		if (!StringUtilities.isEmpty(newName)) {
			doc.add(new TextField(AuditLogField.NEW_NAME.getName(), newName, Field.Store.YES));
			_contents.append(newName).append(DELIMITER_CHAR);
		}
		
		// -1 marks an unknown size. A known size is appended as its decimal digits, e.g. 2048 adds
		// "2048 " to the contents.
		if (fileSize != -1) {
			doc.add(new LongField(AuditLogField.FILE_SIZE.getName(), fileSize, Field.Store.YES));
			_contents.append(fileSize).append(DELIMITER_CHAR);
		}
		
		if (lastModified != -1) {
			// Stored and numerically indexed but not appended to CONTENTS; the user id, the ports,
			// the revision, the error message and the source type are likewise not in CONTENTS.
			doc.add(new LongField(AuditLogField.LAST_MODIFIED.getName(), lastModified, Field.Store.YES));
		}
		
		if (!StringUtilities.isEmpty(sessionId)) {
			doc.add(new StringField(AuditLogField.SESSION_ID.getName(), sessionId, Field.Store.YES));
			_contents.append(sessionId).append(DELIMITER_CHAR);
		}
		
		if (!StringUtilities.isEmpty(deviceId)) {
			doc.add(new StringField(AuditLogField.DEVICE_ID.getName(), deviceId, Field.Store.YES));
			_contents.append(deviceId).append(DELIMITER_CHAR);
		}
		
		if (!StringUtilities.isEmpty(userName)) {
			doc.add(new TextField(AuditLogField.USER_NAME.getName(), userName, Field.Store.YES));		
			_contents.append(userName).append(DELIMITER_CHAR);
		}

		if (userId != -1) {
			doc.add(new IntField(AuditLogField.USER_ID.getName(), userId, Field.Store.YES));			
		}

		if (!StringUtilities.isEmpty(localIp)) {
			doc.add(new StringField(AuditLogField.LOCAL_IP.getName(), localIp, Field.Store.YES));	
			_contents.append(localIp).append(DELIMITER_CHAR);		
		}

		if (localPort != -1) {
			doc.add(new IntField(AuditLogField.LOCAL_PORT.getName(), localPort, Field.Store.YES));			
		}

		if (!StringUtilities.isEmpty(remoteIp)) {
			doc.add(new StringField(AuditLogField.REMOTE_IP.getName(), remoteIp, Field.Store.YES));	
			_contents.append(remoteIp).append(DELIMITER_CHAR);		
		}

		if (remotePort != -1) {
			doc.add(new IntField(AuditLogField.REMOTE_PORT.getName(), remotePort, Field.Store.YES));			
		}
		
		if (!StringUtilities.isEmpty(comment)) {
			doc.add(new TextField(AuditLogField.COMMENT.getName(), comment, Field.Store.YES));		
			_contents.append(comment).append(DELIMITER_CHAR);
		}

		// Added without a -1 check, unlike the user id, so activitySearch always has a value here
		// to compare against.
		doc.add(new IntField(AuditLogField.ASSOCIATED_USER_ID.getName(), associatedUserId, Field.Store.YES));

		if (!StringUtilities.isEmpty(associatedEmail)) {
			doc.add(new StringField(AuditLogField.ASSOCIATED_EMAIL.getName(), associatedEmail, Field.Store.YES));		
			_contents.append(associatedEmail).append(DELIMITER_CHAR);
		}
		
		if (restoredFromRevision != -1) {
			doc.add(new IntField(AuditLogField.RESTORED_FROM_REVISION.getName(), restoredFromRevision, Field.Store.YES));		
		}
		
		if (!StringUtilities.isEmpty(errorMessage)) {
			// Kept as one untokenized term and not added to CONTENTS, so only the whole exact
			// message can match it.
			doc.add(new StringField(AuditLogField.ERROR_MESSAGE.getName(), errorMessage, Field.Store.YES));		
		}
		
		if (deviceStatus != null) {
			doc.add(new StringField(AuditLogField.DEVICE_STATUS.getName(), deviceStatus.getCode(), Field.Store.YES));
			_contents.append(DeviceClientMessages.getDeviceStatusLabel(DPASettings.getCurrentSettings().getSystemLogLocale(), deviceStatus));
			_contents.append(DELIMITER_CHAR);
		}

		if (log.getSourceType() != null) {
			doc.add(new StringField(AuditLogField.SOURCE_TYPE.getName(), log.getSourceType().getCode(), Field.Store.YES));			
		}

		if (!StringUtilities.isEmpty(log.getSourceName())) {
			doc.add(new StringField(AuditLogField.SOURCE_NAME.getName(), log.getSourceName(), Field.Store.YES));		
			_contents.append(log.getSourceName()).append(DELIMITER_CHAR);
		}
		
		if (!StringUtilities.isEmpty(log.getChecksum())) {
			doc.add(new StringField(AuditLogField.CHECKSUM.getName(), log.getChecksum(), Field.Store.YES));		
			_contents.append(log.getChecksum()).append(DELIMITER_CHAR);
		}

		// Every new document starts with INDEXED set to "0".
		doc.add(new StringField(AuditLogField.INDEXED.getName(), "0", Field.Store.YES));

		String c = _contents.toString();
		// A Reader-backed TextField is indexed but not stored, so CONTENTS can be searched but is
		// not returned with hit documents.
		doc.add(new TextField(AuditLogField.CONTENTS.getName(), new StringReader(c)));
		
		try {
			writer.addDocument(doc);			
		}
		catch(IOException e) {
			throw new DAOException(e.getMessage(), e);
		}
		
	}
	
	/**
	 * Free-text search over CONTENTS within a time window and the given domains, returning the
	 * total hit count and one page of documents.
	 */
	protected static IndexSearchResult basicSearch(IndexReader reader, String searchContents, Date startTime, Date endTime, 
			int startOffset, int rowsPerPage, SortField sort, List<DomainVO> domains) throws DAOException, IOException, ParseException 
	{
		BooleanQuery q = new BooleanQuery();

		// Bounds are inclusive. With no dates at all, the window runs from 0 to the current time,
		// so records stamped in the future are left out.
		if (startTime != null && endTime != null) {
			addQueryNumericRange(q, AuditLogField.START_TIME.getName(), startTime.getTime(), endTime.getTime());
		}		
		else if (endTime != null) {
			addQueryNumericRange(q, AuditLogField.START_TIME.getName(), 0, endTime.getTime());
		}
		else if (startTime != null) {
			addQueryNumericRange(q, AuditLogField.START_TIME.getName(), startTime.getTime(), Long.MAX_VALUE);
		}
		else {
			addQueryNumericRange(q, AuditLogField.START_TIME.getName(), 0, System.currentTimeMillis());
		}

		if (!StringUtilities.isEmpty(searchContents)) {
			QueryParser p = new QueryParser(LuceneConstants.LUCENE_VERSION, AuditLogField.CONTENTS.getName(), new StandardAnalyzer(LuceneConstants.LUCENE_VERSION));
			// Allows queries such as "*report" whose first character is a wildcard.
			p.setAllowLeadingWildcard(true);				
			String searchText = searchContents.trim();
			// Match as a prefix unless the text already ends with a query operator
			if ((!searchText.endsWith("*")) && (!searchText.endsWith("?")) &&
					(!searchText.endsWith("~")) && (!searchText.endsWith("\""))) {
				// For example, input "invoice " is trimmed and becomes "invoice*", while "invoic~"
				// or a quoted phrase is left as typed.
				searchText = new StringBuilder()
				.append(searchText)
				.append("*").toString();
			}
			Query query = null;
			// Malformed query syntax raises ParseException, which is passed to the caller.
			query = p.parse(searchText);
			q.add(query, BooleanClause.Occur.MUST);
		}
		
		LuceneUtilities.addDomainQuery(q, domains);
		
		IndexSearcher searcher = new IndexSearcher(reader);
		TotalHitCountCollector totalHits = new TotalHitCountCollector();
		// First pass only counts matches. The total is both the reported count and the upper bound
		// of the copy loop below.
		searcher.search(q, totalHits);
		
		int total = totalHits.getTotalHits();
		
		int start =
			LazyDataUtilities.determineProperOffset(total, rowsPerPage, startOffset);
		// end is one past the last wanted row. With startOffset 40 and rowsPerPage 20, the top 60
		// sorted hits are fetched and indices 40 to 59 are copied; if total is 45, copying stops
		// after index 44.
		int end = startOffset + rowsPerPage;
		
		TopFieldDocs fullResultTop = searcher.search(q, end, new Sort(sort));
		
		List<Document> results = new ArrayList<Document>();
		
		ScoreDoc[] hits = fullResultTop.scoreDocs;
		// hits holds at most end entries, and fewer when total is smaller, so the i < total test
		// keeps the index inside the array.
		for (int i = start; i < end && i < total; i++) {
			Document doc = searcher.doc(hits[i].doc);
			results.add(doc);
		}
		
		IndexSearchResult result = new IndexSearchResult();
		result.setCount(total);
		result.setDocs(results);
		
		return result;		
	}

	/**
	 * Each non-null, non-empty criterion adds a MUST clause, so a record has to satisfy all of
	 * them. Criteria left null or empty do not filter. Time defaults and pagination match
	 * basicSearch.
	 */
	protected static IndexSearchResult advancedSearch(IndexReader reader, Date startDate, Date endDate, 
			Long eventId, String eventType, String userName, RDBMSUtilities.SQLOperator userNameOperation, Boolean successful, 
			String systemName, String path, String sessionId, String deviceId, String localIp, String remoteIp, 
			int startOffset, int rowsPerPage, SortField sortField, List<DomainVO> domains)
			throws IOException, DAOException, ParseException 
	{
		BooleanQuery q = new BooleanQuery();
		
		if (startDate != null && endDate != null) {
			addQueryNumericRange(q, AuditLogField.START_TIME.getName(), startDate.getTime(), endDate.getTime());
		}		
		else if (endDate != null) {
			addQueryNumericRange(q, AuditLogField.START_TIME.getName(), 0, endDate.getTime());
		}
		else if (startDate != null) {
			addQueryNumericRange(q, AuditLogField.START_TIME.getName(), startDate.getTime(), Long.MAX_VALUE);
		}
		else {
			addQueryNumericRange(q, AuditLogField.START_TIME.getName(), 0, System.currentTimeMillis());
		}
		
		if (eventId != null) {
			// Event ids are indexed as LongField, so the exact id is matched as a range whose two
			// bounds are equal.
			addQueryNumber(q, AuditLogField.EVENT_ID.getName(), eventId);
		}
		
		if (!StringUtilities.isEmpty(eventType)) {
			// Exact, untokenized match against the stored event type code.
			addQueryTerm(q, AuditLogField.EVENT_TYPE.getName(), eventType);
		}

		if (!StringUtilities.isEmpty(userName)) {
			// The chosen operator is passed through to LuceneUtilities together with the name.
			LuceneUtilities.addQueryWithOperator(q, AuditLogField.USER_NAME.getName(), userName, false, userNameOperation, BooleanClause.Occur.MUST);
		}
		
		if (successful != null) {
			// Converts the Boolean to "true" or "false", the literal strings stored at indexing
			// time.
			addQueryTerm(q, AuditLogField.SUCCESSFUL.getName(), String.valueOf(successful));
		}
		
		if (!StringUtilities.isEmpty(systemName)) {
			addQueryTerm(q, AuditLogField.SYSTEM_NAME.getName(), systemName);
		}

		// The same path text is parsed against all six name fields, and the clauses are joined
		// with SHOULD inside a single MUST group. A record passes if any of those fields matches.
		// Unlike basicSearch, no "*" is appended, so wildcards must be typed explicitly.
		if (!StringUtilities.isEmpty(path)) {
			BooleanQuery pathQuery = new BooleanQuery();
			Query filePathQuery = null;
			Query folderPathQuery = null;
			Query destinationFolderPathQuery = null;
			Query originFolderPathQuery = null;	
			Query newFilePathQuery = null;
			Query previousFilePathQuery = null;
			
			QueryParser p = new QueryParser(LuceneConstants.LUCENE_VERSION, AuditLogField.FILE_NAME.getName(), new StandardAnalyzer(LuceneConstants.LUCENE_VERSION));
			p.setAllowLeadingWildcard(true);
			// Each parse can throw ParseException on bad syntax, which stops the search.
			filePathQuery = p.parse(path);
			
			p = new QueryParser(LuceneConstants.LUCENE_VERSION, AuditLogField.FOLDER_NAME.getName(), new StandardAnalyzer(LuceneConstants.LUCENE_VERSION));
			p.setAllowLeadingWildcard(true);
			folderPathQuery = p.parse(path);				
			
			p = new QueryParser(LuceneConstants.LUCENE_VERSION, AuditLogField.DESTINATION_FOLDER_NAME.getName(), new StandardAnalyzer(LuceneConstants.LUCENE_VERSION));
			p.setAllowLeadingWildcard(true);				
			destinationFolderPathQuery = p.parse(path);	

			p = new QueryParser(LuceneConstants.LUCENE_VERSION, AuditLogField.ORIGIN_FOLDER_NAME.getName(), new StandardAnalyzer(LuceneConstants.LUCENE_VERSION));
			p.setAllowLeadingWildcard(true);				
			originFolderPathQuery = p.parse(path);				
			
			p = new QueryParser(LuceneConstants.LUCENE_VERSION, AuditLogField.NEW_NAME.getName(), new StandardAnalyzer(LuceneConstants.LUCENE_VERSION));
			p.setAllowLeadingWildcard(true);				
			newFilePathQuery = p.parse(path);			

			p = new QueryParser(LuceneConstants.LUCENE_VERSION, AuditLogField.PREVIOUS_NAME.getName(), new StandardAnalyzer(LuceneConstants.LUCENE_VERSION));
			p.setAllowLeadingWildcard(true);				
			previousFilePathQuery = p.parse(path);	
			
			pathQuery.add(filePathQuery, BooleanClause.Occur.SHOULD);
			pathQuery.add(folderPathQuery, BooleanClause.Occur.SHOULD);
			pathQuery.add(destinationFolderPathQuery, BooleanClause.Occur.SHOULD);
			pathQuery.add(originFolderPathQuery, BooleanClause.Occur.SHOULD);
			pathQuery.add(newFilePathQuery, BooleanClause.Occur.SHOULD);
			pathQuery.add(previousFilePathQuery, BooleanClause.Occur.SHOULD);
			
			q.add(new BooleanClause(pathQuery, BooleanClause.Occur.MUST));			
		}

		if (!StringUtilities.isEmpty(sessionId)) {
			// These identifiers are untokenized, so the query must give the whole stored value
			// exactly.
			addQueryTerm(q, AuditLogField.SESSION_ID.getName(), sessionId);
		}
		
		if (!StringUtilities.isEmpty(deviceId)) {
			addQueryTerm(q, AuditLogField.DEVICE_ID.getName(), deviceId);
		}
		
		if (!StringUtilities.isEmpty(localIp)) {
			addQueryTerm(q, AuditLogField.LOCAL_IP.getName(), localIp);
		}

		if (!StringUtilities.isEmpty(remoteIp)) {
			addQueryTerm(q, AuditLogField.REMOTE_IP.getName(), remoteIp);
		}
		
		LuceneUtilities.addDomainQuery(q, domains);
		
		IndexSearcher searcher = new IndexSearcher(reader);
		TotalHitCountCollector totalHits = new TotalHitCountCollector();
		searcher.search(q, totalHits);
		
		int total = totalHits.getTotalHits();
		
		int start =
			LazyDataUtilities.determineProperOffset(total, rowsPerPage, startOffset);
		int end = startOffset + rowsPerPage;
		
		// Fetches the top end hits in the requested sort order; the page is then sliced from them
		// as in basicSearch.
		TopFieldDocs fullResultTop = searcher.search(q, end, new Sort(sortField));
		
		List<Document> results = new ArrayList<Document>();
		
		ScoreDoc[] hits = fullResultTop.scoreDocs;
		for (int i = start; i < end && i < total; i++) {
			Document doc = searcher.doc(hits[i].doc);
			results.add(doc);
		}
		
		IndexSearchResult result = new IndexSearchResult();
		result.setCount(total);
		result.setDocs(results);
		
		return result;
	}

	/**
	 * Adds an inclusive [start, end] long range on the field as a required clause.
	 */
	private static void addQueryNumericRange(BooleanQuery query, String fieldName, long start, long end) {
		NumericRangeQuery<Long> rangeQuery =
			NumericRangeQuery.newLongRange(fieldName, start, end, true, true);
		query.add(rangeQuery, BooleanClause.Occur.MUST);		
	}
	
	/**
	 * Shorthand for an exact-term clause that must match.
	 */
	private static void addQueryTerm(BooleanQuery query, String fieldName, String term) throws DAOException {
		addQueryTerm(query, fieldName, term, BooleanClause.Occur.MUST);
	}

	private static void addQueryTerm(BooleanQuery query, String fieldName, String term, BooleanClause.Occur occur) throws DAOException {
		Term t = new Term(fieldName, term);
		TermQuery termQuery = new TermQuery(t);

		query.add(termQuery, occur);
	}
	
	/**
	 * Matches one exact long value as a range whose lower and upper bounds are equal.
	 */
	private static void addQueryNumber(BooleanQuery query, String fieldName, long number) {
		NumericRangeQuery<?> rangeQuery =
			NumericRangeQuery.newLongRange(fieldName, number, number, true, true);
		query.add(rangeQuery, BooleanClause.Occur.MUST);		
	}

	/**
	 * Finds records in which user is either the actor or the associated user, within an explicit
	 * time window, optionally narrowed by status letters. Unlike the two other searches, it
	 * applies no domain filter and uses startOffset as given.
	 */
	protected static IndexSearchResult activitySearch(IndexReader reader, long startTime, long endTime, WebUserVO user, String[] eventStatus, 
			int startOffset, int rowsPerPage, SortField sort) throws IOException, DAOException 
	{
		BooleanQuery q = new BooleanQuery();
		Term t = null;
		TermQuery termQuery = null;
		

		// Both bounds are raw millisecond values and are always applied; this method fills in no
		// defaults.
		addQueryNumericRange(q, AuditLogField.START_TIME.getName(), startTime, endTime);

		// Match records where the user is either the actor or the associated user
		BooleanQuery userNameQuery = new BooleanQuery();
		// Int ranges are used here because the two user-id fields were indexed as IntField.
		Query userIDQuery = NumericRangeQuery.newIntRange(AuditLogField.USER_ID.getName(), user.getId(), user.getId(), true, true);
		userNameQuery.add(userIDQuery, BooleanClause.Occur.SHOULD);

		userIDQuery = NumericRangeQuery.newIntRange(AuditLogField.ASSOCIATED_USER_ID.getName(), user.getId(), user.getId(), true, true);
		userNameQuery.add(userIDQuery, BooleanClause.Occur.SHOULD);
		
		q.add(new BooleanClause(userNameQuery, BooleanClause.Occur.MUST));
		
		// An empty array applies no status filter. "I" maps to "true" and "E" to "false" in
		// SUCCESSFUL, "W" maps to the term "other", and any other letter adds nothing.
		if (eventStatus.length > 0) {
			BooleanQuery statusQuery = new BooleanQuery();

			for(String status: eventStatus) {
				if (status.equals("I")) {
					t = new Term(AuditLogField.SUCCESSFUL.getName(), "true");
					termQuery = new TermQuery(t);
					statusQuery.add(termQuery, BooleanClause.Occur.SHOULD);
				}
				else if (status.equals("E")) {
					t = new Term(AuditLogField.SUCCESSFUL.getName(), "false");
					termQuery = new TermQuery(t);
					statusQuery.add(termQuery, BooleanClause.Occur.SHOULD);
				}
				else if (status.equals("W")) {
					t = new Term(AuditLogField.SUCCESSFUL.getName(), "other");
					termQuery = new TermQuery(t);
					statusQuery.add(termQuery, BooleanClause.Occur.SHOULD);
				}				
			}
			
			q.add(new BooleanClause(statusQuery, BooleanClause.Occur.MUST));			
		}
		
		IndexSearcher searcher = new IndexSearcher(reader);
		TotalHitCountCollector totalHits = new TotalHitCountCollector();
		searcher.search(q, totalHits);
		
		int total = totalHits.getTotalHits();
		
		// With startOffset at or past total, the loop copies nothing and the page comes back empty
		// while the count is still reported.
		int start = startOffset;
		int end = startOffset + rowsPerPage;
		
		TopFieldDocs fullResultTop = searcher.search(q, end, new Sort(sort));
		
		List<Document> results = new ArrayList<Document>();
		
		ScoreDoc[] hits = fullResultTop.scoreDocs;
		for (int i = start; i < end && i < total; i++) {
			Document doc = searcher.doc(hits[i].doc);
			results.add(doc);
		}
		
		IndexSearchResult result = new IndexSearchResult();
		result.setCount(total);
		result.setDocs(results);
		
		return result;
	}	
}
