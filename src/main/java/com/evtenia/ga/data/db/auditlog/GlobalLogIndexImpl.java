package com.evtenia.ga.data.db.auditlog;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.core.index.ReaderException;
import com.evtenia.ga.data.db.IndexWriterWrapper;
import com.evtenia.ga.data.db.LuceneConstants;
import com.evtenia.ga.data.db.LuceneUtilities;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalCreationSource;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexEvent;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSource;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexTransferType;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUserType;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.CompletedJobsByProjectFileInfo;
import com.evtenia.ga.data.db.project.CompletedJobsByProjectVO;
import com.evtenia.ga.projects.JobBarChartItem;
import com.evtenia.ga.ui.core.auditlog.SumEntryComparator;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntField;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.TotalHitCountCollector;
import org.apache.lucene.search.grouping.GroupDocs;
import org.apache.lucene.search.grouping.GroupingSearch;
import org.apache.lucene.search.grouping.TopGroups;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.util.BytesRef;

/**
 * The central implementation for reading, searching and manipulating audit log indexes.
 */
public class GlobalLogIndexImpl {
	
	/**
	 * Indexes the source data as a single lucene document
	 * 
	 * @param data The source data to index.
	 */
	protected static void indexRecord(IndexWriterWrapper writerwrapper,SourceData data) throws AlreadyClosedException, IOException {
		// Builds one document per audit record. Optional values that are empty, null or not
		// positive are left out of the document entirely, so readers must treat a missing field as
		// "not set".
		Document doc = new Document();

		// The source, module, event, protocol, severity, user type and transfer type codes are
		// indexed as single untokenized terms, so term queries and grouping match the whole code
		// exactly.
		doc.add(new StringField(GlobalLogField.SOURCE.getName(),data.getSource().getCode(),Field.Store.YES));
		doc.add(new StringField(GlobalLogField.MODULE.getName(),data.getModule().getCode(),Field.Store.YES));
		doc.add(new StringField(GlobalLogField.EVENT.getName(),data.getEvent().getCode(),Field.Store.YES));
		doc.add(new StringField(GlobalLogField.PROTOCOL.getName(),data.getProtocol().getCode(),Field.Store.YES));
		// Content is indexed but not stored, so it can be searched but is never returned by
		// mapIndexRecords.
		if(!StringUtilities.isEmpty(data.getContent()))
			doc.add(new TextField(GlobalLogField.CONTENT.getName(),data.getContent(),Field.Store.NO));
		doc.add(new LongField(GlobalLogField.PRIMARYID.getName(),data.getEntryId().getEntryId(),Field.Store.YES));
		// A secondary id of 0 means "none" and is not indexed; mapIndexRecords only sets it when
		// the field is present.
		if(data.getEntryId().getIndexId() != 0)
			doc.add(new LongField(GlobalLogField.SECONDARYID.getName(),data.getEntryId().getIndexId(),Field.Store.YES));
		long startTime = data.getStartTime();
		

		// The calendar uses the JVM default time zone, so the year, month, day and hour fields
		// follow that zone while STARTTIME stays in epoch milliseconds.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTime);

		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero based, so January is stored as "0" and December as "11".
		int month = cal.get(Calendar.MONTH);
		int dayOfTheMonth = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		int dayOfTheWeek = cal.get(Calendar.DAY_OF_WEEK);
		int hourOfTheDay = cal.get(Calendar.HOUR_OF_DAY);
		// These date parts are stored as strings so they can be grouped on like any other term
		// field.
		doc.add(new StringField(GlobalLogField.YEAR.getName(),String.valueOf(year),Field.Store.YES));
		doc.add(new StringField(GlobalLogField.MONTH.getName(),String.valueOf(month),Field.Store.YES));
		doc.add(new StringField(GlobalLogField.DAY_OF_MONTH.getName(),String.valueOf(dayOfTheMonth),Field.Store.YES));
		doc.add(new StringField(GlobalLogField.DAY_OF_WEEK.getName(),String.valueOf(dayOfTheWeek),Field.Store.YES));
		doc.add(new StringField(GlobalLogField.HOUR.getName(),String.valueOf(hourOfTheDay),Field.Store.YES));

		// STARTTIME is a numeric field so the numeric range filters used by search, reports and
		// purgeIndex can run against it.
		doc.add(new LongField(GlobalLogField.STARTTIME.getName(),startTime,Field.Store.YES));
		doc.add(new StringField(GlobalLogField.SEVERITY.getName(),data.getSeverity().getCode(),Field.Store.YES));
		doc.add(new IntField(GlobalLogField.DOMAIN.getName(), data.getDomainId(), Field.Store.YES));
		//not all entries have an ip address or username
		if(!StringUtilities.isEmpty(data.getRemoteIPAddress()))
			doc.add(new StringField(GlobalLogField.REMOTEIP.getName(),data.getRemoteIPAddress(),Field.Store.YES));
		if(!StringUtilities.isEmpty(data.getUserName()))
			doc.add(new StringField(GlobalLogField.USERNAME.getName(),data.getUserName(),Field.Store.YES));
		// A user id of 0 or less is treated as absent.
		if(data.getUserId() > 0)
			doc.add(new LongField(GlobalLogField.USERID.getName(), data.getUserId(), Field.Store.YES));
		//not all entries have a target, such as printer login/logouts in the connection audit source type
		//but, in general we should index the target
		if(!StringUtilities.isEmpty(data.getTarget()))
			doc.add(new StringField(GlobalLogField.TARGET.getName(),data.getTarget(),Field.Store.YES));

		doc.add(new StringField(GlobalLogField.USERTYPE.getName(),data.getUserType().getCode(),Field.Store.YES));
		
		//time take = duration of operation(get list of files, read data, etc.)
		doc.add(new LongField(GlobalLogField.TIMETAKEN.getName(),data.getTimeTaken(),Field.Store.YES));
		doc.add(new StringField(GlobalLogField.TRANSFERTYPE.getName(),data.getTransferType().getCode(),Field.Store.YES));
		if(!StringUtilities.isEmpty(data.getSourcePath()))
			doc.add(new TextField(GlobalLogField.SOURCEPATH.getName(),data.getSourcePath(),Field.Store.YES));
		doc.add(new LongField(GlobalLogField.SOURCEFILESIZE.getName(),data.getSourceFileSize(),Field.Store.YES));
		if(!StringUtilities.isEmpty(data.getDestinationPath()))
			doc.add(new TextField(GlobalLogField.DESTINSTATIONPATH.getName(),data.getDestinationPath(),Field.Store.YES));
		doc.add(new LongField(GlobalLogField.DESTFILESIZE.getName(),data.getDestFileSize(),Field.Store.YES));
		if(!StringUtilities.isEmpty(data.getTriggerEventName()))
			doc.add(new TextField(GlobalLogField.TRIGGEREVENT.getName(),data.getTriggerEventName(),Field.Store.YES));
		if(!StringUtilities.isEmpty(data.getTriggerServiceName()))
			doc.add(new TextField(GlobalLogField.TRIGGERSERVICE.getName(),data.getTriggerServiceName(),Field.Store.YES));
		// The project id is added as a text field holding its decimal string, and
		// getProjectExecutionActivity groups on this field.
		if(data.getProjectId() > 0)
			doc.add(new TextField(GlobalLogField.PROJECTID.getName(),String.valueOf(data.getProjectId()),Field.Store.YES));
		if(!StringUtilities.isEmpty(data.getProjectName()))
			doc.add(new TextField(GlobalLogField.PROJECTNAME.getName(),data.getProjectName(),Field.Store.YES));
		if(!StringUtilities.isEmpty(data.getProjectFolder()))
			doc.add(new TextField(GlobalLogField.PROJECTFOLDER.getName(),data.getProjectFolder(),Field.Store.YES));
		// Boolean flags are stored as "true" or "false" only when set, and are read back with
		// Boolean.parseBoolean.
		if(data.isMultipleFiles() != null)
			doc.add(new TextField(GlobalLogField.MULTIFILES.getName(),data.isMultipleFiles().toString(),Field.Store.YES));
		if(data.isFolder() != null)
			doc.add(new TextField(GlobalLogField.FOLDERFLAG.getName(),data.isFolder().toString(),Field.Store.YES));
		doc.add(new TextField(GlobalLogField.CREATION_SOURCE_TYPE.getName(),data.getCreationSource().getCode(),Field.Store.YES));
		if(!StringUtilities.isEmpty(data.getCreationSourceName())){
			doc.add(new TextField(GlobalLogField.CREATION_SOURCE_NAME.getName(),data.getCreationSourceName(),Field.Store.YES));
		}
		if(data.getJobId() > 0){
			doc.add(new LongField(GlobalLogField.JOBID.getName(),data.getJobId(),Field.Store.YES));
		}
		
		if(StringUtilities.isNotEmpty(data.getSlaName())){
			doc.add(new TextField(GlobalLogField.SERVICE_LEVEL_AGREEMENT_NAME.getName(), data.getSlaName(),Field.Store.YES));
		}
		if(StringUtilities.isNotEmpty(data.getSlaSource())){
			doc.add(new TextField(GlobalLogField.SERVICE_LEVEL_AGREEMENT_SOURCE.getName(), data.getSlaSource(),Field.Store.YES));
		}
		if(StringUtilities.isNotEmpty(data.getSlaSourceName())){
			doc.add(new TextField(GlobalLogField.SERVICE_LEVEL_AGREEMENT_SOURCE_NAME.getName(), data.getSlaSourceName(),Field.Store.YES));
		}
		if(StringUtilities.isNotEmpty(data.getEventStatus())){
			doc.add(new TextField(GlobalLogField.EVENT_STATUS.getName(), data.getEventStatus(),Field.Store.YES));
		}
		if(data.isContentScanSkipped() != null){
			doc.add(new TextField(GlobalLogField.CONTENT_SCAN_SKIPPED.getName(), data.isContentScanSkipped().toString(),Field.Store.YES));
		}
		if(data.isContentScannerUnreachable() != null){
			doc.add(new TextField(GlobalLogField.CONTENT_SCAN_UNREACHABLE.getName(), data.isContentScannerUnreachable().toString(),Field.Store.YES));
		}		
		
		// The document is only handed to the writer here; committing it is left to the writer
		// wrapper.
		writerwrapper.addDocument(doc);
	}
	
	/**
	 * Executes a search against the audit log framework indexes.
	 * 
	 * @param request The search request information.
	 * @return A search result object
	 */
	protected static GlobalIndexSearchResult search(GlobalIndexSearchRequest request) throws IOException, ParseException, ReaderException {
		// The result always carries the total hit count, even when the requested page is empty.
		GlobalIndexSearchResult result = new GlobalIndexSearchResult();
		
		List<GlobalLogIndexVO> records = new ArrayList<GlobalLogIndexVO>(5);
		
		Query query = buildQuery(request);
		
		IndexReader reader = null;
		try {
			reader = GlobalLogIndexManager.getInstance().getReader(DPASettings.getCurrentSettings().getSystemLogLocale());

			IndexSearcher searcher = new IndexSearcher(reader);
	        		
			//this method is important to understand.
			TotalHitCountCollector collector = new TotalHitCountCollector();
			// This first pass only counts the matches; the second search loads just as many top
			// documents as the page needs.
			searcher.search(query, collector);
			int hitCount = collector.getTotalHits();
			//the collector always returns the total for all matching records,
			//even if only a page of results is returned
			result.setCount(hitCount);
			if(hitCount > 0){
				// Paging works on absolute positions. For example an offset of 40 with a page size
				// of 20 fetches the top 60 hits and keeps positions 40 to 59.
				int start = request.getRecordOffset();
				int end = hitCount;
				
				//if paging is being used, then limit the end index
				if(request.getPageSize() > 0){
					// With no page size set, end stays at the hit count and every match is
					// returned from the offset on.
					end = request.getRecordOffset() + request.getPageSize();
				}
				//it is important to provide the sort field if appropriate
				TopFieldDocs topDocs = searcher.search(query, end, new Sort(request.getSortField()));
				//load document objects from index here						
				List<Document> docs = new ArrayList<Document>();
				ScoreDoc[] scoreDocs = topDocs.scoreDocs;
				
				//irrespective of end index, we need to avoid an array index out of bounds exception
				for(int i = start; i < end && i < hitCount; ++i){
					int idx = scoreDocs[i].doc;
					Document tmp = searcher.doc(idx);
					docs.add(tmp);
				}
				// When the offset is at or beyond the hit count, no documents are loaded and the
				// empty list made above is returned.
				if(docs.size() > 0){
					records = mapIndexRecords(docs);
				}
			}
			result.setIndexRecords(records);	

		} finally {
			// The reader is closed on every path, including when parsing or searching throws.
			IOUtils.closeQuietly(reader);
		}
		return result;
	}	
	

	/**
	 * Generates a map of counts for every event type.
	 * 
	 * @param request The custom request information that defines the query
	 * @return The map contaiing the key as the event code and the value as the count
	 * @throws DAOException Thrown if an error occurs creating the map
	 */
	protected static Map<String,Integer> getEventCount(GlobalIndexSearchRequest request) throws DAOException, ParseException {
		
		// Returns one count per event code that occurs in the matches; events with no matches get
		// no entry.
		IndexReader reader = null;
		try {
			Query query = buildQuery(request);
			
			reader = GlobalLogIndexManager.getInstance().getReader(DPASettings.getCurrentSettings().getSystemLogLocale());
			
			IndexSearcher searcher = new IndexSearcher(reader);			    
			// Grouping on the EVENT term gives a hit total per event code.
			GroupingSearch groupingSearch = new GroupingSearch(GlobalLogField.EVENT.getName());
			
			groupingSearch.setGroupSort(new Sort(new SortField(GlobalLogField.EVENT.getName(), SortField.Type.STRING)));
			groupingSearch.setCachingInMB(4.0, true);
			groupingSearch.setAllGroups(true);
			// The number of groups returned is capped at the number of requested events, so
			// getEvents must not be null here.
			TopGroups<BytesRef> topGroups = groupingSearch.search(searcher, query, 0,request.getEvents().size());
			Map<String,Integer> retVal = new HashMap<String,Integer>();
			for(GroupDocs<BytesRef> gd : topGroups.groups){				
			    // totalHits is the full count of matches in the group, not only the documents
			    // returned with it.
			    retVal.put(gd.groupValue.utf8ToString(), gd.totalHits);
			}
			return retVal;
		} catch(IOException e){
			throw new DAOException(e);
		} catch(ReaderException e){
			throw new DAOException(e);	    
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}	
	
	/**
	 * Returns detailed information about every audit log record for the packageJob Flow source data type in the selected date range.
	 * 
	 * @param startDate The start date of the reporting range.
	 * @param endDate The end date of the reporting range.
	 * @param field The audit log field to group by.
	 * @param userName The optional user name to filter the query results.
	 * @param severity The severity level of the audit log records.
	 * @param domains The optional list of domains related to the records.
	 * @return A map containing the query results.
	 * @throws DAOException Thrown if an error occurs with the reading or writing of the lucene indexes.
	 */
	protected static Map<String,JobBarChartItem> getJobFileAuditInfo(Timestamp startDate, 
			Timestamp endDate, GlobalLogField field, String userName, String[] severity, List<DomainVO> domains) throws DAOException {
		
		IndexReader reader = null;
		// Sums bytes and counts transfers per value of the given field, using project file log
		// records in the date range.
		Map<String,JobBarChartItem> retVal = new HashMap<String,JobBarChartItem>(0);
		try {
			BooleanQuery query = new BooleanQuery();
			
			LuceneUtilities.addQueryTerm(query, GlobalLogField.SOURCE.getName(), GlobalIndexSource.PROJECT_FILE_LOG.getCode());
			// The upper bound is endDate minus one millisecond, so the range includes startDate
			// and excludes endDate. For example a range from midnight to the next midnight leaves
			// out records stamped exactly at the second midnight.
			LuceneUtilities.addQueryNumericRange(query, GlobalLogField.STARTTIME.getName(), startDate.getTime(), endDate.getTime()-1);
			
			//if not equal to ALL severities, add sev param to query
			if(severity!=null && severity.length>0 && severity.length<3){
				BooleanQuery sevQuery = new BooleanQuery();
				for(String s : severity){
					// The value "C" is replaced by the warning severity code before the term is
					// added.
					if(s.equals("C")){
						s = GlobalIndexSeverity.WARNING.getCode();
					}
					LuceneUtilities.addQueryTerm(sevQuery, GlobalLogField.SEVERITY.getName(), s, BooleanClause.Occur.SHOULD);
				}
				// The severity terms are optional among themselves and the group as a whole is
				// required, so a record must match at least one of the chosen severities.
				query.add(sevQuery, BooleanClause.Occur.MUST);
			}
			//if provided, add username to query
			if(!StringUtilities.isEmpty(userName)){
				LuceneUtilities.addQueryTerm(query, GlobalLogField.USERNAME.getName(), userName);
			}
			//if provided, add domain to query
			LuceneUtilities.addDomainQuery(query, domains);

			reader = GlobalLogIndexManager.getInstance().getReader(DPASettings.getCurrentSettings().getSystemLogLocale());
			IndexSearcher searcher = new IndexSearcher(reader);			    

			// Paging runs on two levels. groupDocsOffset moves through the documents inside the
			// current groups 50 at a time, and groupOffset moves to the next 50 groups only once
			// no group on this page has documents left.
			boolean moreGroupDocs = true;
			boolean more = true;
			int maxGroups = 50;
			int maxDocs = 50;
			int groupOffset = 0;
			int groupDocsOffset = 0;
			GroupingSearch groupingSearch = new GroupingSearch(field.getName());
			groupingSearch.setGroupSort(new Sort(new SortField(GlobalLogField.SOURCE.getName(), SortField.Type.STRING)));
			groupingSearch.setCachingInMB(4.0, true);
			groupingSearch.setAllGroups(true);
			groupingSearch.setGroupDocsLimit(maxDocs);
			while(more){
				groupingSearch.setGroupDocsOffset(groupDocsOffset);
				
				// Each pass asks for at most maxGroups groups starting at groupOffset.
				TopGroups<BytesRef> topGroups = groupingSearch.search(searcher, query, groupOffset,maxGroups);
				//based on this value, we'll know how many additional searches we need to perform
				Integer totalGroupCount = topGroups.totalGroupCount;
				//check if any group still has documents beyond the current page
	
				moreGroupDocs = false;
	
				for( GroupDocs<BytesRef> gd : topGroups.groups){
					ScoreDoc[] sd = gd.scoreDocs;
					BytesRef groupName = gd.groupValue;
					// A document with no value for the grouping field falls into a group with a
					// null value, which is reported under the empty string key.
					String name = "";
					if(groupName != null){
						name = gd.groupValue.utf8ToString();
					}
					// If this page plus the earlier pages hold fewer documents than the group
					// total, another pass at the next groupDocsOffset is needed. For example a
					// group of 120 hits takes passes at offsets 0, 50 and 100.
					if((sd.length + groupDocsOffset)<gd.totalHits){
						moreGroupDocs = true;
					}
					long bytesTransferredCnt = 0;
					for(int i = 0;i<gd.scoreDocs.length;i++){
						Document doc = searcher.doc(gd.scoreDocs[i].doc);
				    	GlobalIndexEvent indexEvent = GlobalIndexEvent.parse(doc.get(GlobalLogField.EVENT.getName()));
				    	//depending on source type, using either source or destination file size.
				    	switch(indexEvent){
				    		case TRANSFERFILE:  //source and destination file are same
			    			case WRITEFILE: //source is null, dest is set
			    			case READWRITEFILE: //source and destination are same
			    			case RENAMEFILE:
			    			{
					    		// Sizes are read back as the stored string of the numeric field
					    		// and parsed, which works because indexRecord always stores both
					    		// sizes.
					    		bytesTransferredCnt += Long.parseLong(doc.get(GlobalLogField.DESTFILESIZE.getName()));
			    				break;
			    			}
			    			case DELETEFILE: //source set, dest is none
			    			case READFILE: // source is set, dest is null
			    			{
					    		bytesTransferredCnt += Long.parseLong(doc.get(GlobalLogField.SOURCEFILESIZE.getName()));
			    				break;
			    			}
							default: break;
			    				
				    	}
					}
					
					JobBarChartItem barChartItem = retVal.get(name);
					// The transfer count is taken once, from the group total the first time the
					// group is seen. Later passes over the same group only add bytes, so the count
					// is not doubled.
					if(barChartItem == null){
						barChartItem = new JobBarChartItem(name);
						barChartItem.setTotalBytes(bytesTransferredCnt);		
						barChartItem.setTransferCount(gd.totalHits);
						retVal.put(name, barChartItem);
					} else {
						barChartItem.setTotalBytes(barChartItem.getTotalBytes() + bytesTransferredCnt);
					}
				}
	
				// More document passes keep the same groupOffset, so the same groups come back
				// with their next slice of documents.
				if(moreGroupDocs){
					groupDocsOffset = groupDocsOffset + maxDocs;
				} else {
					// A null total group count ends the loop after the current page of groups.
					if(totalGroupCount!=null && totalGroupCount > (groupOffset + maxGroups)){
						groupOffset = groupOffset + maxGroups;
						// The document offset goes back to 0 when moving to a new page of groups.
						groupDocsOffset = 0;
						more = true;
					} else {
						more = false;
					}
				}
			}
			return retVal;			
		} catch (IOException e) {
			throw new DAOException(e);
	    } catch (ReaderException e) {
			throw new DAOException(e);
		} finally {
			IOUtils.closeQuietly(reader);
		}		
	}
	
	
	
	/**
	 * Returns record count values for transfer source data of the provided modules in the provided date range.
	 * 
	 * @param startDate The start date of the reporting range.
	 * @param endDate The end date of the reporting range.
	 * @param modules The optional modules to filter the result set on.
	 * @param groupByField The field that should be used as the facet in the returned map set.
	 * @param domains The optional list of domains the records should be filtered on.
	 * @return The query results in the form of a map.
	 * @throws DAOException Thrown when an error occurs with the reading or writing of the lucene indexes.
	 */
	protected static Map<String,Integer> getTransferCountBy(Timestamp startDate, Timestamp endDate, 
			List<GlobalIndexModule> modules,	GlobalLogField groupByField, List<DomainVO> domains) throws DAOException {
		
		IndexReader reader = null;
		try {
			reader = GlobalLogIndexManager.getInstance().getReader(DPASettings.getCurrentSettings().getSystemLogLocale());
		
			IndexSearcher searcher = new IndexSearcher(reader);			    
			GroupingSearch groupingSearch = new GroupingSearch(groupByField.getName());
			// Gives the number of transfer type events per value of groupByField in the date
			// range, limited to at most 31 groups.
			groupingSearch.setGroupSort(new Sort(new SortField(GlobalLogField.STARTTIME.getName(), SortField.Type.STRING)));
			groupingSearch.setCachingInMB(4.0, true);
			groupingSearch.setAllGroups(true);
			
			BooleanQuery query = new BooleanQuery();
		    // event type:
		    BooleanQuery eventQuery = new BooleanQuery();
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.ADD_ATTACHMENT.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.DELETE.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.DELETE_ATTACHMENT.getCode(), BooleanClause.Occur.SHOULD); 
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.DOWNLOAD.getCode(), BooleanClause.Occur.SHOULD); 
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.DOWNLOAD_ATTACHMENT.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.UPLOAD.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.PULL.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.PUSH.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.RECEIVE.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.SEND.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.UPLOAD_FORM_FILE.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.DOWNLOAD_FORM_FILE.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.RENAME.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.SHARE.getCode(), BooleanClause.Occur.SHOULD);
		    LuceneUtilities.addQueryTerm(eventQuery, GlobalLogField.EVENT.getName(), GlobalIndexEvent.TRANSFERFILE.getCode(), BooleanClause.Occur.SHOULD);
		    query.add(eventQuery, BooleanClause.Occur.MUST);

		    //add module param
		    if(modules!=null) {
		    	BooleanQuery andModuleQuery = new BooleanQuery();
		    	for(GlobalIndexModule m: modules) {
		    		LuceneUtilities.addQueryTerm(andModuleQuery, GlobalLogField.MODULE.getName(),
		    				m.getCode(), BooleanClause.Occur.SHOULD);
		    	}
		    	query.add(andModuleQuery, BooleanClause.Occur.MUST);
		    }
		    
		    //add start/end dates
		    LuceneUtilities.addQueryNumericRange(query, GlobalLogField.STARTTIME.getName(), startDate.getTime(), endDate.getTime()-1);
		    
		    //add domain
		    LuceneUtilities.addDomainQuery(query, domains);

		    // Only the first 31 groups are returned, in the order given by the group sort.
		    TopGroups<BytesRef> topGroups = groupingSearch.search(searcher, query, 0,31);

			Map<String,Integer> retVal = new HashMap<String,Integer>();
			for(GroupDocs<BytesRef> gd : topGroups.groups){				
			    retVal.put(gd.groupValue.utf8ToString(), gd.totalHits);
			}
			return retVal;
		} catch (IOException e) {
			throw new DAOException(e);
	    } catch (ReaderException e) {
			throw new DAOException(e);
		} finally {
			IOUtils.closeQuietly(reader);
		}		
	}	
	
	
	/**
	 * Generates detailed information about every audit log record for the packageJob Flow source data type regardless of time.
	 * 
	 * @param startJobId The beginning job id of the query range.
	 * @param endJobId The end job id of the query range.
	 * @return A map containing the  resultset of the query.
	 * @throws DAOException Thrown if an error occurs with the reading or writing of the lucene indexes.
	 */
	protected static Map<Long,CompletedJobsByProjectFileInfo> getJobFileAuditInfo(long startJobId, long endJobId) throws DAOException {
		
		// Builds per job totals of destination bytes and file counts for successful project file
		// transfers, keyed by job id.
		IndexReader reader = null;
		try {
			Map<Long,CompletedJobsByProjectFileInfo> retVal = new HashMap<Long,CompletedJobsByProjectFileInfo>();

			BooleanQuery query = new BooleanQuery();
			
			LuceneUtilities.addQueryTerm(query, GlobalLogField.SOURCE.getName(), GlobalIndexSource.PROJECT_FILE_LOG.getCode());
			LuceneUtilities.addQueryTerm(query, GlobalLogField.SEVERITY.getName(), GlobalIndexSeverity.SUCCESS.getCode());
			LuceneUtilities.addQueryTerm(query, GlobalLogField.EVENT.getName(), GlobalIndexEvent.TRANSFERFILE.getCode());
			// The job id range includes both ends.
			LuceneUtilities.addQueryNumericRange(query, GlobalLogField.JOBID.getName(), startJobId, endJobId);

			reader = GlobalLogIndexManager.getInstance().getReader(DPASettings.getCurrentSettings().getSystemLogLocale());
			IndexSearcher searcher = new IndexSearcher(reader);
	        		
			//this method is important to understand.
			TotalHitCountCollector collector = new TotalHitCountCollector();
			// The count pass sets how many top documents the second search asks for, so every
			// match is read.
			searcher.search(query, collector);
			int hitCount = collector.getTotalHits();
			
			if(hitCount>0) {
				int start = 0;
				int end = hitCount;
				TopDocs topDocs = searcher.search(query, end);
				
				//load document objects from index here						
				List<Document> docs = null;
				ScoreDoc[] scoreDocs = topDocs.scoreDocs;

				//irrespective of end index, we need to avoid an array index out of bounds exception
				for(int i = start; i < end && i < hitCount; ++i){
					int idx = scoreDocs[i].doc;
					Document doc = searcher.doc(idx);
					// Every matched document is expected to store a job id, which indexRecord only
					// writes for positive ids, so records without a job id never match this query.
					long jobId = Long.parseLong(doc.get(GlobalLogField.JOBID.getName()));
					CompletedJobsByProjectFileInfo f = retVal.get(jobId);
					// The first file of a job sets the size and later files add to it, so each
					// entry ends with the sum of destination sizes and the number of files.
					if(f==null) {
						f = new CompletedJobsByProjectFileInfo();
						f.setDestFileSize(Long.parseLong(doc.get(GlobalLogField.DESTFILESIZE.getName())));
						f.incrementFileCount();
						retVal.put(jobId, f);
					} else {
						f.incrementDesFileSize(Long.parseLong(doc.get(GlobalLogField.DESTFILESIZE.getName())));
						f.incrementFileCount();
					}
				}
			}
			return retVal;
		} catch (IOException e) {
			throw new DAOException(e);
	    } catch (ReaderException e) {
			throw new DAOException(e);
		} finally {
			IOUtils.closeQuietly(reader);
		}		
	}	
	
	/**
	 * Generates job count values for the project job log source data in the provided date range,
	 * grouped by the provided field.
	 * 
	 * @param startDate The start date of the reporting range.
	 * @param endDate The end date of the reporting range.
	 * @param field The audit log field to group by.
	 * @param userName The optional user name used to filter the record set.
	 * @param severity The severity value to filter the record set on.
	 * @param domains The optional list of domains used to filter the record set.
	 * @return A map containing the result set.
	 * @throws DAOException Thrown if an error occurs with the reading or writing of the lucene indexes.
	 */
	protected static Map<String,Integer> getJobCountBy(Timestamp startDate, 
			Timestamp endDate, GlobalLogField field, String userName, String[] severity, 
			List<DomainVO> domains) throws DAOException {
		
		IndexReader reader = null;
		try {
			reader = GlobalLogIndexManager.getInstance().getReader(DPASettings.getCurrentSettings().getSystemLogLocale());
		
			IndexSearcher searcher = new IndexSearcher(reader);			    
			GroupingSearch groupingSearch = new GroupingSearch(field.getName());
			groupingSearch.setGroupSort(new Sort(new SortField(GlobalLogField.SOURCE.getName(), SortField.Type.STRING)));
			groupingSearch.setCachingInMB(4.0, true);
			groupingSearch.setAllGroups(true);
			
			BooleanQuery query = new BooleanQuery();
			
			LuceneUtilities.addQueryTerm(query, GlobalLogField.SOURCE.getName(), GlobalIndexSource.PROJECT_JOB_LOG.getCode());
			LuceneUtilities.addQueryNumericRange(query, GlobalLogField.STARTTIME.getName(), startDate.getTime(), endDate.getTime()-1);
			
			//if not equal to ALL severities, add sev param to query
			if(severity!=null && severity.length>0 && severity.length<3){
				BooleanQuery sevQuery = new BooleanQuery();
				for(String s : severity){
					if(s.equals("C")){
						s = GlobalIndexSeverity.WARNING.getCode();
					}
					LuceneUtilities.addQueryTerm(sevQuery, GlobalLogField.SEVERITY.getName(), s, BooleanClause.Occur.SHOULD);
				}
				query.add(sevQuery, BooleanClause.Occur.MUST);
			}
			//if provided, add username to query
			if(!StringUtilities.isEmpty(userName)){
				LuceneUtilities.addQueryTerm(query, GlobalLogField.USERNAME.getName(), userName);
			}
			//if provided, add domain to query
			LuceneUtilities.addDomainQuery(query, domains);

			TopGroups<BytesRef> topGroups = groupingSearch.search(searcher, query, 0,31);

			Map<String,Integer> retVal = new HashMap<String,Integer>();
			for(GroupDocs<BytesRef> gd : topGroups.groups){				
			    retVal.put(gd.groupValue.utf8ToString(), gd.totalHits);
			}
			return retVal;
		} catch (IOException e) {
			throw new DAOException(e);
	    } catch (ReaderException e) {
			throw new DAOException(e);
		} finally {
			IOUtils.closeQuietly(reader);
		}		
	}	
	
	/**
	 * Maps the supplied lucene documents to audit log index value objects.
	 * 
	 * @param iterator The documents to map.
	 * @return The mapped value objects
	 */
	@SuppressWarnings("unchecked")
	private static List<GlobalLogIndexVO> mapIndexRecords(List<Document> iterator) {
		List<GlobalLogIndexVO> retVal = new ArrayList<GlobalLogIndexVO>(iterator.size());
		for(Document doc : iterator){
		
		    GlobalLogIndexVO vo = new GlobalLogIndexVO();
		    
		    vo.setIndexSource(GlobalIndexSource.parse(doc.get(GlobalLogField.SOURCE.getName())));
		    vo.setIndexEvent(GlobalIndexEvent.parse(doc.get(GlobalLogField.EVENT.getName())));
		    vo.setIndexModule(GlobalIndexModule.parse(doc.get(GlobalLogField.MODULE.getName())));
		    vo.setIndexTransferType(GlobalIndexTransferType.parse(doc.get(GlobalLogField.TRANSFERTYPE.getName())));
		    vo.setProtocol(GlobalIndexProtocol.parse(doc.get(GlobalLogField.PROTOCOL.getName())));
		    vo.setSeverity(GlobalIndexSeverity.parse(doc.get(GlobalLogField.SEVERITY.getName())));
		    if(doc.get(GlobalLogField.DOMAIN.getName()) != null)
		    	vo.setDomainId(Integer.parseInt(doc.get(GlobalLogField.DOMAIN.getName())));
		    vo.setPrimaryId(Long.parseLong(doc.get(GlobalLogField.PRIMARYID.getName())));
		    if(doc.get(GlobalLogField.SECONDARYID.getName()) != null)
		    	vo.setSecondaryId(Integer.parseInt(doc.get(GlobalLogField.SECONDARYID.getName())));
		    vo.setStartTime(Long.parseLong(doc.get(GlobalLogField.STARTTIME.getName())));
		    vo.setRemoteIP(doc.get(GlobalLogField.REMOTEIP.getName()));
		    vo.setUsername(doc.get(GlobalLogField.USERNAME.getName()));
		    if(doc.get(GlobalLogField.USERTYPE.getName()) != null)
		    	vo.setUserType(GlobalIndexUserType.parse(doc.get(GlobalLogField.USERTYPE.getName())));
		    if(doc.get(GlobalLogField.USERID.getName()) != null)
		    	vo.setUserId(Integer.parseInt(doc.get(GlobalLogField.USERID.getName())));
		    	
		    if(doc.get(GlobalLogField.TARGET.getName()) != null)
		    	vo.setTarget(doc.get(GlobalLogField.TARGET.getName()));
		    
		    vo.setTimeTaken(Long.parseLong(doc.get(GlobalLogField.TIMETAKEN.getName())));
		    vo.setSourcePath(doc.get(GlobalLogField.SOURCEPATH.getName()));
		    if(doc.get(GlobalLogField.SOURCEFILESIZE.getName()) != null)
		    	vo.setSourceSize(Long.parseLong(doc.get(GlobalLogField.SOURCEFILESIZE.getName())));
		    vo.setDestinationPath(doc.get(GlobalLogField.DESTINSTATIONPATH.getName()));
		    if(doc.get(GlobalLogField.DESTFILESIZE.getName()) != null)
		    	vo.setDestinationSize(Long.parseLong(doc.get(GlobalLogField.DESTFILESIZE.getName())));
		    if(doc.get(GlobalLogField.TRIGGEREVENT.getName()) != null)
		    	vo.setTriggerEventName(doc.get(GlobalLogField.TRIGGEREVENT.getName()));
		    if(doc.get(GlobalLogField.TRIGGERSERVICE.getName()) != null)
		    	vo.setTriggerServiceName(doc.get(GlobalLogField.TRIGGERSERVICE.getName()));
		    if(doc.get(GlobalLogField.PROJECTID.getName()) != null)
		    	vo.setProjectId(Integer.parseInt(doc.get(GlobalLogField.PROJECTID.getName())));		    	
		    if(doc.get(GlobalLogField.PROJECTNAME.getName()) != null)
		    	vo.setProjectName(doc.get(GlobalLogField.PROJECTNAME.getName()));
		    if(doc.get(GlobalLogField.PROJECTFOLDER.getName()) != null)
		    	vo.setProjectFolder(doc.get(GlobalLogField.PROJECTFOLDER.getName()));
		    if(doc.get(GlobalLogField.MULTIFILES.getName()) != null)
		    	vo.setMultipleFiles(Boolean.parseBoolean(doc.get(GlobalLogField.MULTIFILES.getName())));
		    if(doc.get(GlobalLogField.FOLDERFLAG.getName()) != null)
		    	vo.setFolderFlag(Boolean.parseBoolean(doc.get(GlobalLogField.FOLDERFLAG.getName())));
		    if(doc.get(GlobalLogField.CREATION_SOURCE_TYPE.getName()) != null)
		    	vo.setCreationSource(GlobalCreationSource.parse(doc.get(GlobalLogField.CREATION_SOURCE_TYPE.getName())));
			if(doc.get(GlobalLogField.CREATION_SOURCE_NAME.getName()) != null){
				vo.setCreationName(doc.get(GlobalLogField.CREATION_SOURCE_NAME.getName()));
			}
			if(doc.get(GlobalLogField.JOBID.getName()) != null){
				vo.setJobId(Long.parseLong(doc.get(GlobalLogField.JOBID.getName())));
			}
			if(doc.get(GlobalLogField.SERVICE_LEVEL_AGREEMENT_NAME.getName()) != null){
				vo.setSlaName(doc.get(GlobalLogField.SERVICE_LEVEL_AGREEMENT_NAME.getName()));
			}
			if(doc.get(GlobalLogField.SERVICE_LEVEL_AGREEMENT_SOURCE.getName()) != null){
				vo.setSlaSource(doc.get(GlobalLogField.SERVICE_LEVEL_AGREEMENT_SOURCE.getName()));
			}
			if(doc.get(GlobalLogField.SERVICE_LEVEL_AGREEMENT_SOURCE_NAME.getName()) != null){
				vo.setSlaSourceName(doc.get(GlobalLogField.SERVICE_LEVEL_AGREEMENT_SOURCE_NAME.getName()));
			}
			if(doc.get(GlobalLogField.EVENT_STATUS.getName()) != null){
				vo.setEventStatus(doc.get(GlobalLogField.EVENT_STATUS.getName()));
			}
			if(doc.get(GlobalLogField.CONTENT_SCAN_SKIPPED.getName()) != null){
				vo.setContentScanSkipped(Boolean.parseBoolean(doc.get(GlobalLogField.CONTENT_SCAN_SKIPPED.getName())));
			}
			if(doc.get(GlobalLogField.CONTENT_SCAN_UNREACHABLE.getName()) != null){
				vo.setContentScannerUnreachable(Boolean.parseBoolean(doc.get(GlobalLogField.CONTENT_SCAN_UNREACHABLE.getName())));
			}		

		    retVal.add(vo);
		}
		return retVal;
	}
	
	/**
	 * Collects completed project jobs in the date range per project, then adds file counts and
	 * transfer sizes from the file log for the same jobs.
	 */
	protected static List<CompletedJobsByProjectVO> getProjectExecutionActivity(Timestamp startDate, 
			Timestamp endDate, List<DomainVO> domains) throws DAOException {

		IndexReader reader = null;
		try {
			Map<String,CompletedJobsByProjectVO> map = new HashMap<String,CompletedJobsByProjectVO>();
			// moreGroupDocs is reset at the end of every pass so each pass decides again from its
			// own groups.
			boolean moreGroupDocs = false;
			// 0 means no job id seen yet. The first job id seen sets both bounds.
			long minJobId = 0;
			long maxJobId = 0;
			List<Long> jobIds = new ArrayList<Long>();
			
			//groupDocs results represent the group by value that is defined.
			boolean more = true;
			int maxGroups = 50;
			int groupOffset = 0;
			int maxDocs = 50;
			int groupDocsOffset = 0;
			GlobalLogField field = GlobalLogField.PROJECTID;
			
			reader = GlobalLogIndexManager.getInstance().getReader(DPASettings.getCurrentSettings().getSystemLogLocale());
			IndexSearcher searcher = new IndexSearcher(reader);			    
			GroupingSearch groupingSearch = new GroupingSearch(field.getName());
			groupingSearch.setCachingInMB(4.0, true);
			// Groups on the project id, so every job of one project lands in the same entry.
			groupingSearch.setGroupSort(new Sort(new SortField(field.getName(), field.getType())));
			groupingSearch.setGroupDocsLimit(maxDocs);
			groupingSearch.setAllGroups(true);

			BooleanQuery query = new BooleanQuery();

			LuceneUtilities.addQueryTerm(query, GlobalLogField.SOURCE.getName(), GlobalIndexSource.PROJECT_JOB_LOG.getCode());
			// Only successful job records count as completed.
			LuceneUtilities.addQueryTerm(query, GlobalLogField.SEVERITY.getName(), GlobalIndexSeverity.SUCCESS.getCode(), BooleanClause.Occur.MUST);
		
			LuceneUtilities.addQueryNumericRange(query, GlobalLogField.STARTTIME.getName(), startDate.getTime(), endDate.getTime()-1);

			//if provided, add domain to query
			LuceneUtilities.addDomainQuery(query, domains);

			while(more){
				groupingSearch.setGroupDocsOffset(groupDocsOffset);
				TopGroups<BytesRef> topGroups = groupingSearch.search(searcher, query, groupOffset,maxGroups);
				
				//Total number of groups unrestricted by GroupingSearch.getGroupOffset() and GroupingSearch.getGroupLimit().
				//Specified as a Integer instance. If the number of groups is not computed null is returned. If the groups are grouped
				//by function or the dvEnums have not been updated yet, the total number of groups is unknown.
				Integer totalGroupCount = topGroups.totalGroupCount;
				
				for( GroupDocs<BytesRef> gd : topGroups.groups){
					Document doc = null;
					//this is what allows us to page through the additional docs
					if((gd.scoreDocs.length + groupDocsOffset)<gd.totalHits){
						moreGroupDocs = true;
					}
					for(int i = 0;i<gd.scoreDocs.length;i++){
						doc = searcher.doc(gd.scoreDocs[i].doc);
						//return with this as the key
						BytesRef groupName = gd.groupValue;
						String name = "";
						if(groupName != null){
							name = gd.groupValue.utf8ToString();
						}
						CompletedJobsByProjectVO vo = map.get(name);
						// The domain, folder and name come from the first document seen for the
						// project.
						if(vo==null){
							vo = new CompletedJobsByProjectVO();
							// The stored domain id is parsed directly, so job log records must
							// always carry a domain, which indexRecord always writes.
							vo.setDomain(DomainWorker.getDomain(Integer.parseInt(doc.get(GlobalLogField.DOMAIN.getName()))));
							vo.setProjectFolder(doc.get(GlobalLogField.PROJECTFOLDER.getName()));
							vo.setProjectName(doc.get(GlobalLogField.PROJECTNAME.getName()));
							// For job log records the primary id is the job id that file log
							// records hold in their JOBID field.
							long jobId = Long.parseLong(doc.get(GlobalLogField.PRIMARYID.getName()));
							vo.addJobId(jobId);
							jobIds.add(jobId);
							//set min and max job ids
							if(maxJobId==0)
								maxJobId = jobId;
							if(minJobId==0)
								minJobId = jobId;
							// The bounds are widened with each job id so the file query below
							// covers every job found.
							if(jobId > maxJobId){
								maxJobId = jobId;
							} else if(jobId < minJobId){
								minJobId = jobId;
							}
							vo.incrementJobCount();
							//incrementing w/execution time
							vo.incrementTotalExecutionTime(Long.parseLong(doc.get(GlobalLogField.TIMETAKEN.getName())));
							map.put(name, vo);
						} else {
							long jobId = Long.parseLong(doc.get(GlobalLogField.PRIMARYID.getName()));
							vo.addJobId(jobId);
							jobIds.add(jobId);
							//set min and max job ids
							if(jobId > maxJobId){
								maxJobId = jobId;
							} else if(jobId < minJobId){
								minJobId = jobId;
							}
							vo.incrementJobCount();
							vo.incrementTotalExecutionTime(Long.parseLong(doc.get(GlobalLogField.TIMETAKEN.getName())));
						}
					}
				}
				if(moreGroupDocs){
					groupDocsOffset = groupDocsOffset + maxDocs;
				}
				if(!moreGroupDocs){
					// A new page of groups is only fetched once all documents of the current
					// groups have been read, and a null total count ends the loop.
					if(totalGroupCount!=null && totalGroupCount > (groupOffset + maxGroups)){
						groupOffset = groupOffset + maxGroups;
						groupDocsOffset = 0;
						more = true;
					} else {
						more = false;
					}
				}
				moreGroupDocs = false;
			}

			// A single query over the job id range is used. Jobs inside that range from other
			// projects are returned too, but only ids held by some project are looked up below.
			Map<Long,CompletedJobsByProjectFileInfo> fileMap = getJobFileAuditInfo(minJobId, maxJobId);
			for(Map.Entry<String,CompletedJobsByProjectVO> entry : map.entrySet()){
				for(long id : entry.getValue().getJobIds()){
					CompletedJobsByProjectFileInfo f = fileMap.get(id);
					// Jobs with no successful file transfers have no entry and add nothing.
					if(f!=null){
						entry.getValue().incrementFileCount(f.getFileCount());
						entry.getValue().incrementTotalTransferSize(f.getDestFileSize());
					}
				}
			}
			// The list follows the hash map's order, which is not sorted.
			return new ArrayList<CompletedJobsByProjectVO>(map.values());
		} catch(IOException | ReaderException e){
			throw new DAOException(e.getMessage(),e);
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}
	
	
	/**
	 * Sums the given numeric fields per value of groupBy over all matches and returns the largest
	 * totals first.
	 */
	@SuppressWarnings("unchecked")
	protected static List<Map.Entry<String, Long>> getTopSumData(Query query, int max, 
			GlobalLogField groupBy, GlobalLogField ... sumFields) throws DAOException {
		IndexReader reader = null;
		try {
			Map<String,Long> temp = new HashMap<String,Long>();

			//groupDocs results represent the group by value that is defined.
			boolean more = true;
			boolean moreGroupDocs = false;
			int maxGroups = 50;
			int groupOffset = 0;
			int maxDocs = 50;
			int groupDocsOffset = 0;
			
			reader = GlobalLogIndexManager.getInstance().getReader(DPASettings.getCurrentSettings().getSystemLogLocale());
			IndexSearcher searcher = new IndexSearcher(reader);			    
			GroupingSearch groupingSearch = new GroupingSearch(groupBy.getName());
			groupingSearch.setCachingInMB(4.0, true);
			// The group sort uses the field's own declared sort type.
			groupingSearch.setGroupSort(new Sort(new SortField(groupBy.getName(), groupBy.getType())));
			groupingSearch.setGroupDocsLimit(maxDocs);
			groupingSearch.setAllGroups(true);

			while(more){
				groupingSearch.setGroupDocsOffset(groupDocsOffset);
				TopGroups<BytesRef> topGroups = groupingSearch.search(searcher, query, groupOffset,maxGroups);
				
				//Total number of groups unrestricted by GroupingSearch.getGroupOffset() and GroupingSearch.getGroupLimit().
				//Specified as a Integer instance. If the number of groups is not computed null is returned. If the groups are grouped
				//by function or the dvEnums have not been updated yet, the total number of groups is unknown.
				Integer totalGroupCount = topGroups.totalGroupCount;

				for( GroupDocs<BytesRef> gd : topGroups.groups){
					ScoreDoc[] sd = gd.scoreDocs;
					BytesRef groupName = gd.groupValue;
					String name = "";
					if(groupName != null){
						name = gd.groupValue.utf8ToString();
					}
					// Same two level paging as in the other report methods, with 50 groups and 50
					// documents per group on each pass.
					if((sd.length + groupDocsOffset)<gd.totalHits){
						moreGroupDocs = true;
					}

					for(int i = 0;i<gd.scoreDocs.length;i++){
						String keyName = name;
						
						Document doc = searcher.doc(gd.scoreDocs[i].doc);
						long cnt = 0;
						// Every matched document must store each sum field. The values of all sum
						// fields are added together into one total per document. For example sizes
						// 100 and 250 give 350.
						for(GlobalLogField sumField : sumFields){
							Long val = Long.parseLong(doc.get(sumField.getName()));
							cnt = cnt + val.longValue();
						}
						//add to temp list
						Long curVal = temp.get(keyName);
						if(curVal == null){
							temp.put(keyName, cnt);
						} else {
							temp.put(keyName,curVal+cnt);
						}
					}
				}
				
				if(moreGroupDocs){
					groupDocsOffset = groupDocsOffset + maxDocs;
				}

				if(!moreGroupDocs){
					// A null total group count stops after the first page of groups.
					if(totalGroupCount!=null && totalGroupCount > (groupOffset + maxGroups)){
						groupOffset = groupOffset + maxGroups;
						groupDocsOffset = 0;
						more = true;
					} else {
						more = false;
					}
				}
				moreGroupDocs = false;
				
			}
		
			//sort final map and return
			List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>();
		    for(Map.Entry<String, Long> entry : temp.entrySet()) {
		        entries.add(entry);
		    }
		    
		    // The order comes from SumEntryComparator.
		    Collections.sort(entries, new SumEntryComparator());
		    // A max of 0 or less returns every entry, and a max at or above the entry count
		    // returns them all too.
		    if(max <= 0 || max >= entries.size()){
		    	return entries;
		    } else {
		    	// subList returns a view backed by the sorted list, not a copy.
		    	return entries.subList(0, max);
		    }
		} catch(IOException e){
			throw new DAOException(e.getMessage(),e);
		} catch(ReaderException e){
			throw new DAOException(e.getMessage(),e);
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected static List<Map.Entry<String, Integer>> getTopCount(BooleanQuery query, int max, GlobalLogField groupBy) throws DAOException {

		IndexReader reader = null;
		try {
			Map<String,Integer> temp = new HashMap<String,Integer>();

			//groupDocs results represent the group by value that is defined.
			boolean more = true;
			int maxGroups = 50;
			int groupOffset = 0;
			reader = GlobalLogIndexManager.getInstance().getReader(DPASettings.getCurrentSettings().getSystemLogLocale());
			IndexSearcher searcher = new IndexSearcher(reader);			    
			GroupingSearch groupingSearch = new GroupingSearch(groupBy.getName());
			groupingSearch.setCachingInMB(4.0, true);
			groupingSearch.setGroupSort(new Sort(new SortField(groupBy.getName(), groupBy.getType())));
			groupingSearch.setAllGroups(true);

			while(more){
				TopGroups<BytesRef> topGroups = groupingSearch.search(searcher, query, groupOffset,maxGroups);
				
				//Total number of groups unrestricted by GroupingSearch.getGroupOffset() and GroupingSearch.getGroupLimit().
				//Specified as a Integer instance. If the number of groups is not computed null is returned. If the groups are grouped
				//by function or the dvEnums have not been updated yet, the total number of groups is unknown.
				Integer totalGroupCount = topGroups.totalGroupCount;

				for( GroupDocs<BytesRef> gd : topGroups.groups){
					BytesRef groupName = gd.groupValue;
					String name = "";
					if(groupName != null){
						name = gd.groupValue.utf8ToString();
					}
					// Each group key is written once, because the group pages do not overlap.
					temp.put(name, gd.totalHits);
				}
				
				if(totalGroupCount!=null && totalGroupCount > (groupOffset + maxGroups)){
					groupOffset = groupOffset + maxGroups;
					more = true;
				} else {
					more = false;
				}
			}
		
			//sort final map and return
			List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>();
		    for(Map.Entry<String, Integer> entry : temp.entrySet()) {
		        entries.add(entry);
		    }
		    
		    Collections.sort(entries, new SumEntryComparator());
		    if(max <= 0 || max >= entries.size()){
		    	return entries;
		    } else {
		    	return entries.subList(0, max);
		    }
		} catch(IOException e){
			throw new DAOException(e.getMessage(),e);
		} catch(ReaderException e){
			throw new DAOException(e.getMessage(),e);
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}
	
	
	/**
	 * Removes all records from the supplied lucene index writer based on the audit source type and the provided
	 * cutoff starting date.  Any audit log record with a starting date prior to the date is removed.
	 * 
	 * @param writer The lucene index wrapper to remove on.
	 * @param source The audit source type to remove on.
	 * @param startExpirationDate The date all source type records need to be older than in order to be purged.
	 * @throws IOException Thrown by Lucene if an error occurs removing the audit log records.
	 */
	protected static void purgeIndex(IndexWriterWrapper writer, GlobalIndexSource source, Timestamp startExpirationDate) throws IOException {
		
		//Delete all documents in the storage index that have STARTTIME in the range 0 - start time in millis
		BooleanQuery query = new BooleanQuery();
        LuceneUtilities.addQueryNumericRange(query, GlobalLogField.STARTTIME.getName(), 0, startExpirationDate.getTime()-1);
        //add index source filter
        LuceneUtilities.addQueryTerm(query, GlobalLogField.SOURCE.getName(), source.getCode());

        // The delete goes through the writer wrapper; when it takes effect in readers depends on
        // the wrapper's commit.
        writer.removeDocument(query);
	}
	
	/**
	 * Turns a search request into a query in which every given filter is required. A null list or
	 * value adds no filter.
	 */
	private static Query buildQuery(GlobalIndexSearchRequest request) throws ParseException{
	
		// The analyzer is only used while the phrase and filename are parsed, and it is closed in
		// the finally block before the query is returned.
		StandardAnalyzer analyzer = new StandardAnalyzer(LuceneConstants.LUCENE_VERSION);
		
		BooleanQuery query = new BooleanQuery();

		try {
			//add categories
			if(request.getCategories()!=null){
				// A single value is added straight to the outer query. Several values go into a
				// nested query that needs at least one of them to match.
				if(request.getCategories().size()==1) {
					LuceneUtilities.addQueryTerm(query, GlobalLogField.SOURCE.getName(), 
							request.getCategories().get(0).getCode());
				} else {
					BooleanQuery andSourceQuery = new BooleanQuery();
					for(GlobalIndexSource s : request.getCategories()){
						LuceneUtilities.addQueryTerm(andSourceQuery, GlobalLogField.SOURCE.getName(), s.getCode(), BooleanClause.Occur.SHOULD);
					}
					query.add(andSourceQuery, BooleanClause.Occur.MUST);							
				}
			}
			if(request.getModules()!=null){
				if(request.getModules().size()==1) {
					LuceneUtilities.addQueryTerm(query, GlobalLogField.MODULE.getName(), 
							request.getModules().get(0).getCode());
				} else {
					BooleanQuery andModuleQuery = new BooleanQuery();
					for(GlobalIndexModule m : request.getModules()){
						LuceneUtilities.addQueryTerm(andModuleQuery, GlobalLogField.MODULE.getName(), m.getCode(), BooleanClause.Occur.SHOULD);
					}
					query.add(andModuleQuery, BooleanClause.Occur.MUST);							
				}
			}
			
			if(request.getProtocols()!=null){
				if(request.getProtocols().size()==1) {
					LuceneUtilities.addQueryTerm(query, GlobalLogField.PROTOCOL.getName(), 
							request.getProtocols().get(0).getCode());
				} else {
					BooleanQuery andProtocolQuery = new BooleanQuery();
					for(GlobalIndexProtocol m : request.getProtocols()){
						LuceneUtilities.addQueryTerm(andProtocolQuery, GlobalLogField.PROTOCOL.getName(), m.getCode(), BooleanClause.Occur.SHOULD);
					}
					query.add(andProtocolQuery, BooleanClause.Occur.MUST);							
				}
			}
			if(request.getEvents()!=null){
				if(request.getEvents().size()==1) {
					LuceneUtilities.addQueryTerm(query, GlobalLogField.EVENT.getName(), 
							request.getEvents().get(0).getCode());
				} else {
					BooleanQuery andEventQuery = new BooleanQuery();
					for(GlobalIndexEvent e : request.getEvents()){
						LuceneUtilities.addQueryTerm(andEventQuery, GlobalLogField.EVENT.getName(), e.getCode(), BooleanClause.Occur.SHOULD);
					}
					query.add(andEventQuery, BooleanClause.Occur.MUST);							
				}
			}

			if(request.getSeverities()!=null){
				if(request.getSeverities().size()==1) {
					LuceneUtilities.addQueryTerm(query, GlobalLogField.SEVERITY.getName(), 
							request.getSeverities().get(0).getCode());
				} else {
					BooleanQuery andSeverityQuery = new BooleanQuery();
					for(GlobalIndexSeverity s : request.getSeverities()){
						LuceneUtilities.addQueryTerm(andSeverityQuery, GlobalLogField.SEVERITY.getName(), s.getCode(), BooleanClause.Occur.SHOULD);
					}
					query.add(andSeverityQuery, BooleanClause.Occur.MUST);							
				}
			}

			if(request.getUsernames()!=null){
				if(request.getUsernames().size()==1) {
					// User names go through the request's operator rather than a plain term, and
					// the false argument is passed unchanged to LuceneUtilities.
					LuceneUtilities.addQueryWithOperator(query, GlobalLogField.USERNAME.getName(), 
							request.getUsernames().get(0), false, request.getUserOperator(), BooleanClause.Occur.MUST);
				} else {
					BooleanQuery andUserNameQuery = new BooleanQuery();
					for(String name : request.getUsernames()){
						LuceneUtilities.addQueryWithOperator(andUserNameQuery, GlobalLogField.USERNAME.getName(), 
								name, false,request.getUserOperator(), BooleanClause.Occur.SHOULD);
					}
					query.add(andUserNameQuery, BooleanClause.Occur.MUST);							
				}
			}
			
			if(request.getUserType()!=null){
				LuceneUtilities.addQueryTerm(query, GlobalLogField.USERTYPE.getName(), request.getUserType().getCode());
			}
			
			//add date range parameter
		    if((request.getRangeStartDate()!=null)||(request.getRangeEndDate())!=null){
		    	if(request.getRangeStartDate()!=null && request.getRangeEndDate()!=null){
		    		LuceneUtilities.addQueryNumericRange(query, GlobalLogField.STARTTIME.getName(), request.getRangeStartDate().longValue(), request.getRangeEndDate().longValue()-1);
		    	} else if(request.getRangeEndDate()!=null){
		    		LuceneUtilities.addQueryNumericRange(query, GlobalLogField.STARTTIME.getName(), 0, request.getRangeEndDate().longValue()-1);
		    	} else if(request.getRangeStartDate()!=null){
		    		LuceneUtilities.addQueryNumericRange(query, GlobalLogField.STARTTIME.getName(), request.getRangeStartDate().longValue(), 0);
		    	}
		    }
		    
		    //add time taken range parameter
			if((request.getTimeTakenMin()!=null)||(request.getTimeTakenMax())!=null){
				if(request.getTimeTakenMin()!=null && request.getTimeTakenMax()!=null){
		    		LuceneUtilities.addQueryNumericRange(query, GlobalLogField.TIMETAKEN.getName(), request.getTimeTakenMin().longValue(), request.getTimeTakenMax().longValue());
		    	} else if(request.getTimeTakenMax()!=null){
		    		LuceneUtilities.addQueryNumericRange(query, GlobalLogField.TIMETAKEN.getName(), 0, request.getTimeTakenMax().longValue());
		    	} else if(request.getTimeTakenMin()!=null){
		    		LuceneUtilities.addQueryNumericRange(query, GlobalLogField.TIMETAKEN.getName(), request.getTimeTakenMin().longValue(), 0);
		    	}
		    }
		    
		    if(request.getSearchPhrase()!=null){
		    	QueryParser queryParse = new QueryParser(LuceneConstants.LUCENE_VERSION, 
						GlobalLogField.CONTENT.getName(), analyzer);
				// Leading wildcards are allowed so a search can begin with "*".
				queryParse.setAllowLeadingWildcard(true);
				// A term the analyzer splits, such as the file name "up1.txt", is searched as the
				// phrase of its parts.
				queryParse.setAutoGeneratePhraseQueries(true);
			    // Backslashes are doubled so they reach the parser as literal characters and are
			    // not read as escapes.
			    String searchStr = request.getSearchPhrase().trim().replace("\\", "\\\\");
			    // A term with no trailing wildcard, fuzzy marker or closing quote is searched as
			    // typed and as a prefix, since a prefix is not analyzed. For example "report" turns
			    // into "(report) (report*)", while "report~" and a quoted phrase are left as they are.
			    if(!searchStr.endsWith("*") && !searchStr.endsWith("?") && !searchStr.endsWith("~") && !searchStr.endsWith("\"")){
			    	searchStr = searchStr.isEmpty() ? "*" : "(" + searchStr + ") (" + searchStr + "*)";
			    }
		    	
		    	query.add(queryParse.parse(searchStr), BooleanClause.Occur.MUST);		    	
		    }
		    
		    if(request.getRemoteIP()!=null){
				LuceneUtilities.addQueryTerm(query, GlobalLogField.REMOTEIP.getName(), request.getRemoteIP());
		    }
		    
		    // The filename is parsed as query syntax against both the source and destination path
		    // fields, and a match on either one is enough.
		    if(request.getFilename() != null){
		    	BooleanQuery q = null;  
		    	Query b;
		    	BooleanQuery innerQuery = new BooleanQuery();
		    	//source path
			    QueryParser queryParse = new QueryParser(LuceneConstants.LUCENE_VERSION, 
			    		GlobalLogField.SOURCEPATH.getName(), analyzer);
			    queryParse.setAllowLeadingWildcard(true);
			    b = queryParse.parse(request.getFilename());
			    innerQuery.add(b, BooleanClause.Occur.SHOULD);
      	
			    //dest path
			    queryParse = new QueryParser(LuceneConstants.LUCENE_VERSION, 
			    		GlobalLogField.DESTINSTATIONPATH.getName(), analyzer);
			    queryParse.setAllowLeadingWildcard(true);
			    b = queryParse.parse(request.getFilename());
			    innerQuery.add(b, BooleanClause.Occur.SHOULD);

			    query.add(new BooleanClause(innerQuery, BooleanClause.Occur.MUST));
		    }

			//add domain
		    LuceneUtilities.addDomainQuery(query, request.getDomains());			      

		} finally {
			analyzer.close();
		}
		return query;
	}
}
