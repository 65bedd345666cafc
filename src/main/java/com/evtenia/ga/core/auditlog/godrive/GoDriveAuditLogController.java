/*
 * Stores GoDrive events in a relational table, copies them into a Lucene index for searching, and
 * purges or archives old entries. insertEvent expands each event into one record per invitee (or a
 * single record), marshals each to UTF-8 text and inserts it with its start time. indexRecords
 * later reads the rows not yet indexed, unmarshals them, adds a checksum, writes them to the
 * shared audit-log index writer and flags each row as indexed or failed, so events become
 * searchable only after it runs. The search methods read documents from that index and rebuild
 * value objects with buildVO. indexRecords and purgeGoDriveIndex both lock the same index writer
 * around their work.
 */
package com.evtenia.ga.core.auditlog.godrive;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.logging.SysLoggerAPI;
import com.evtenia.dpa.logging.SyslogPreferences;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.event.GoDriveEvent;
import com.evtenia.ga.core.godrive.event.GoDriveEventType;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;
import com.evtenia.ga.core.index.GlobalLogAPI;
import com.evtenia.ga.data.db.AuditLogIndexManager;
import com.evtenia.ga.data.db.IndexWriterWrapper;
import com.evtenia.ga.data.db.auditlog.AuditLogField;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditDataVO;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogDAO;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogVO;
import com.evtenia.ga.data.db.auditlog.IndexSearchResult;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSource;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogWorker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.InternetAddress;

import org.apache.log4j.Level;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveAuditLogController
{
	/**
	 * Used to log failed archive-file deletions and index fields that buildVO does not recognise.
	 */
	private final static Logger LOGGER=LoggerFactory.getLogger(GoDriveAuditLogController.class);
	
	/**
	 * Writes every denormalized record of one event under the same event id, forwarding each to
	 * syslog when its outcome meets the configured severity, and commits once after the loop. Only
	 * an encoding failure triggers the explicit rollback here; the connection is closed in every
	 * case.
	 */
	protected static void insertEvent(final GoDriveEvent event) throws DAOException
	{
    	Connection conn =null;
    	
    	try
    	{
    		final long eventId=event.getEventId();
    		final SyslogPreferences preferences = SyslogPreferences.getCurrentPreferences();
    		// Forwarding needs all three settings: syslog on, structured data on, and a non-empty
    		// GoDrive structured-data value.
    		boolean sysLogEnabled=preferences.isEnabled() && preferences.isStructuredDataEnabled() &&
    				 !StringUtilities.isEmpty(preferences.getGoDriveStructuredData());
    		// Log4j levels grow with severity, so a low threshold forwards more records. For
    		// example, a WARN threshold forwards failed records (WARN <= ERROR) but not successful
    		// ones (WARN > INFO); an INFO threshold forwards both.
    		int severity = Level.toLevel(preferences.getAuditSeverity()).toInt();
    		// Entry indexes start at 1 and follow the list order, so an event with three invitees
    		// is stored as entries 1, 2 and 3 under one event id.
    		int index=0;
    		List<GoDriveAuditLogVO> list = denormalize(event);
    		
    		conn = RDBMSDataSource.getConnection(false);
    		
    		for(GoDriveAuditLogVO vo : list)
    		{
    	 		//Marshall the event data
    	 		byte[] buffer=AuditLogMarshaller.marshall(vo).getBytes("UTF-8");
    	 		GoDriveAuditDataVO dataVO = new GoDriveAuditDataVO();
    	 		
    	 		dataVO.setEntryId(eventId);
    	 		dataVO.setEntryIndex(++index);
    	 		dataVO.setStartTime(new Timestamp(event.getStartTime()));
    	 		dataVO.setEventLogData(buffer);
    	 		
    			GoDriveAuditLogDAO.insertLog(conn,dataVO);
    			
    	        //System log 
    	        if(sysLogEnabled && 
    	        		((vo.isSuccessful() && severity<=Level.INFO_INT) || 
    	        				(!vo.isSuccessful() && severity<=Level.ERROR_INT)))
    	        {
    	            SysLoggerAPI.logGoDriveEvent(vo);
    	        }
    		}
    				
			// Reached only when every record was inserted, so a completed event is committed once,
			// after all its rows.
			RDBMSDataSource.commit(conn);
    	}
    	catch(UnsupportedEncodingException e)
    	{
    		RDBMSDataSource.rollback(conn);
    		
    		throw new DAOException(e.getMessage(),e);
    	}
	    finally
	    { 
	    	RDBMSDataSource.closeConnection(conn);
	    }
	}

	/**
	 * Returns one record when the event has no registered and no email invitees. Otherwise it
	 * returns one record per registered invitee (email null, invitee user id) followed by one per
	 * email invitee (address, user id -1). Each record then gets the event's shared fields. For
	 * example, two registered invitees and one email invitee give records numbered 1, 2 and 3. The
	 * initial capacity of 1 is only a sizing hint.
	 */
	private static List<GoDriveAuditLogVO> denormalize(final GoDriveEvent event)
	{
		List<GoDriveAuditLogVO> list = new ArrayList<GoDriveAuditLogVO>(1);
		List<WebUserVO> shareInvitees=event.getShareInvitees();
		Set<InternetAddress> inviteeEmails=event.getInviteeEmails();
		int index=0;
		
		if(CollectionsUtilities.isEmpty(shareInvitees) && CollectionsUtilities.isEmpty(inviteeEmails))
		{
			GoDriveAuditLogVO vo=new GoDriveAuditLogVO(++index);
			
			loadGoDriveAuditLogVO(event,vo);
			
			list.add(vo);
			
			return(list);
		}
		
	 	// Both invitee kinds can be present together; registered users are always numbered before
	 	// email addresses.
	 	if(!CollectionsUtilities.isEmpty(shareInvitees))
	 	{
	 		for(WebUserVO invitee:shareInvitees)
	 		{
	 			GoDriveAuditLogVO vo=new GoDriveAuditLogVO(++index,null,invitee.getId());
	 			
	 			loadGoDriveAuditLogVO(event,vo);
	 			
	 			list.add(vo);
	 		}
	 	}
	 	
	 	if(!CollectionsUtilities.isEmpty(inviteeEmails))
	 	{
	 		for(InternetAddress email:inviteeEmails)
	 		{
	 			GoDriveAuditLogVO vo=new GoDriveAuditLogVO(++index,email.getAddress(),-1);
	 			
	 			loadGoDriveAuditLogVO(event,vo);
	 			
	 			list.add(vo);
	 		}
	 	}
	 	
	 	return(list);
	}
	
    /**
     * Moves unindexed rows into the Lucene index in batches of up to 1000 and returns how many
     * were indexed. The count is read once, and the loop stops when that many rows were handled or
     * a batch comes back empty. For example, 2500 pending rows are processed as 1000, 1000 and
     * 500; if 10 fail to index, 2490 is returned.
     */
    protected static int indexRecords() throws DAOException
    {
    	IndexWriterWrapper wrapper=null;
    	Connection conn=null;
    	int total=0;
    	int index=0;
    	int maxRecords=1000;
    	
    	try
    	{   	    	
    		  //Get writer and lock it
    		  wrapper=AuditLogIndexManager.getInstance().getWriter();
    		  // Holding the writer lock keeps purgeGoDriveIndex, which takes the same lock, from
    		  // running during indexing.
    		  wrapper.lock();
    		  
    		  
    		  conn=RDBMSDataSource.getConnection();
    		  int count = GoDriveAuditLogDAO.getUnindexedGoDriveLogCount(conn);
    		  
    		  while(index<count)
    		  {
    			  // Always reads from offset 0, so progress relies on each processed row being
    			  // flagged indexed or failed and leaving the pending set before the next batch.
    			  List<GoDriveAuditDataVO> records= GoDriveAuditLogDAO.getLogsForGoDriveIndex(conn,0,maxRecords);
    			  
    			  if(CollectionsUtilities.isEmpty(records))
    				  break;
    			  else
    			  {
    				  for(GoDriveAuditDataVO dataRecord:records)
    				  {
    					String data = new String(dataRecord.getEventLogData(),"UTF-8");
    					boolean hasError=false;
    					
    					try
    					{
	    					//Unmarshall
	    					GoDriveAuditLogVO vo= AuditLogMarshaller.unmarshall(data);
	    					
	    					//Generate checksum
	    					vo.setChecksum(vo.generateChecksum());
	    					
	    					//IndexMapping
	    					GoDriveAuditLogDAO.indexRecord(wrapper,vo);
	    					
	    					//Count indexed record
	    					total++;
    					}
    					catch(Throwable t)
    					{
    						hasError=true;
    						GoDriveAuditLogDAO.updateLogAsFailedForGoDrive(conn,dataRecord.getEntryId());
    					}
    					
    					//Update record
    					if(!hasError)
    					{
    						GoDriveAuditLogDAO.updateLogAsIndexedForGoDrive(conn,dataRecord.getEntryId());
    					}
    					
    					index++;
    				  }
    				  
    				  // Index changes are committed once per batch rather than per record.
    				  wrapper.commit();
    			   }
    		  }
    	    	
    	    return(total);
    	}
    	catch(IOException e)
    	{
    		throw new DAOException(e.getMessage(),e);
    	}
    	catch(Throwable e)
    	{
    		throw new DAOException(e.getMessage(),e);
    	}
    	finally
    	{
    		// Runs on success and failure alike; the writer is null only when getWriter itself
    		// failed, so unlock is skipped then.
    		RDBMSDataSource.closeConnection(conn);
    		
    		if(wrapper!=null)
    			wrapper.unlock();
    	}
    }

	/**
	 * Purges in a fixed order: database rows, then the GoDrive index, then the global index
	 * entries for the GoDrive source. The returned count is the number of database rows deleted.
	 * If purgeDB throws, neither index is touched.
	 */
	protected static int purge(final Timestamp date) throws DAOException
	{
		try
		{
			//Elimino dal DB
			int res = purgeDB(date);
			
			//Elimino da index statico
			purgeGoDriveIndex(date);
			
			//Elimino da global index
			GlobalLogAPI.purgeIndex(date,GlobalIndexSource.GODRIVE);
			
			return(res);
		}
		catch(IOException e)
		{
			throw new DAOException(e.getMessage(),e);
		}
		
	}
	
    /**
     * Writes every row older than maxDay to a CSV file and returns it, or returns null without
     * creating a file or folders when there are none. The file path comes from the current date,
     * not from maxDay: logs directory, then GoDrive, the year, the month and a yyyyMMdd.csv name.
     */
    public static File archive(final Timestamp maxDay) throws DAOException
    {
        Writer out =null;
        File file=null;
        ResultSetContext ctxt=new ResultSetContext();
    	
    	try
    	{    		
    		//Get connection
    		Connection conn=RDBMSDataSource.getConnection();
    		ctxt.setConnection(conn);
    		
    	    //Cerco i record
    	    ctxt=GoDriveAuditLogDAO.getAuditLogsBeforeDate(conn,maxDay);

    	 	ResultSet rs=ctxt.getRs();
    		File folder =LogManagerSettings.getInstance().getLogsDirectory();
    		Date date=Calendar.getInstance().getTime();
    		SimpleDateFormat yearFormat=new SimpleDateFormat("yyyy");
    		SimpleDateFormat monthFormat=new SimpleDateFormat("MM");
    		SimpleDateFormat dayFormat=new SimpleDateFormat("yyyyMMdd");
    		
    		file=new File(folder,"GoDrive" + File.separator + yearFormat.format(date) + File.separator + monthFormat.format(date) + File.separator + dayFormat.format(date)+ ".csv");
    				
    		// A second run on the same day gets a renamed file instead of overwriting the earlier
    		// archive.
    		if(file.exists())
    			file=FileUtilities.autoRename(file);
    	    
    		//Scrivo i dati
    		if(rs.next())
    		{
    			file.getParentFile().mkdirs();
    			
	    		out=new BufferedWriter(new FileWriter(file));
	    		
	    		//Scrivo titoli colonne
	    		writeColumnHeadings(out);
	    		
	    		do
	    		{
		    		GoDriveAuditDataVO dataVO=GoDriveAuditLogDAO.currentRowToVO(rs);
		    		
		    		// Each line is the stored marshalled text as it is, with no further quoting or
		    		// escaping.
		    		out.write(new String(dataVO.getEventLogData(),"UTF-8"));
		    		out.write('\n');
		    		// Flushing each row keeps the rows already written on disk if a later row
		    		// fails.
		    		out.flush();
	    		}
	    		while(rs.next());
	    		
	    		return(file);
    		}

    		return(null);
    	}
    	catch(SQLException e)
    	{
    		throw new DAOException(e.getMessage(),e);
    	}
    	catch(IOException e)
    	{
    		throw new DAOException(e.getMessage(),e);
		}
    	finally
    	{
    		// Close errors are ignored so they do not replace the returned file or an exception
    		// already thrown.
    		if(out!=null)
    		{
    			try
    			{
    				out.close();
    			}
    			catch(IOException e)
    			{}
    		}
    		
    		if(ctxt!=null)
    			ctxt.close();
    	}
	}
	
	/**
	 * Writes a single header line of 31 column names separated by commas and ended by a newline.
	 */
	private static void writeColumnHeadings(final Writer out) throws IOException
	{
		//Array Titoli
		String[] titoli = new String[]{"godrive_log_version","event_id","entry_index","domain_id","event_type",
				"success","start_time","end_time","system_name","file_name",
				"file_size","folder_name","original_folder_name","destination_folder_name","previous_name",
				"new_name","user_name","user_id","device_id","session_id",
				"local_ip","local_port","remote_ip","remote_port","last_modified",
				"comment","associated_user_id","associated_email","restore_from_revision","error_message",
				"device_status_code"};
		int max=titoli.length;
		
		//Scrivo titoli
		for(int t=0;t<max;t++)
		{
			out.write(titoli[t]);
			
			// Every name but the last is followed by a comma, for example "a,b,c\n" for three
			// names.
			if(t<(max-1))
				out.write(",");
			else
				out.write("\n");
		}
	}

	/**
	 * Deletes database rows through the DAO using the given date and returns the DAO's deleted-row
	 * count; the connection is closed in every case and errors are rethrown unchanged.
	 */
	protected static int purgeDB(final Timestamp date) throws DAOException
	{
    	Connection conn =null;
    	
    	try
    	{
    		conn=RDBMSDataSource.getConnection();
    		
    		return(GoDriveAuditLogDAO.deleteRecords(conn,date));
    	}
    	catch(DAOException e)
    	{
    		throw e;
    	}
	    finally
	    { 
	    	 RDBMSDataSource.closeConnection(conn);
	    }
	}
	
	/**
	 * Removes every indexed document whose start time is at or before the given instant, while
	 * holding the shared writer lock.
	 */
	protected static void purgeGoDriveIndex(final Timestamp date) throws DAOException,IOException
	{
		IndexWriterWrapper wrapper=null;
		
		try
		{
			wrapper=AuditLogIndexManager.getInstance().getWriter();
			wrapper.lock();
			
			// The null lower bound leaves the range open below and the inclusive upper bound keeps
			// the exact instant; a date of t milliseconds removes start times t and earlier but
			// keeps t+1.
			Query q = NumericRangeQuery.newLongRange(AuditLogField.START_TIME.getName(), null, date.getTime(),true,true);
			
			wrapper.removeDocument(q);
			
			wrapper.commit();
		}
		finally
		{
			if(wrapper!=null)
				wrapper.unlock();
		}
	}
	
	/**
	 * Deletes files in the folder whose name carries a date before the given one. Spaces become
	 * dots and the name is split on dots, so "name part.<yyyy-MM-dd>.ext" gives four parts and the
	 * date is the third. Expects folder to be an existing directory. Names with three or fewer
	 * parts are skipped.
	 */
	protected static void purgeCurrentMonthFileArchives(final File folder,final Timestamp date) throws DAOException,ParseException
	{
		SimpleDateFormat dataFormatoIn = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects impossible dates, and a ParseException leaves the method,
		// stopping work on the remaining files.
		dataFormatoIn.setLenient(false);

		File files[]=folder.listFiles();
		String[] elementi=null;

		int max=files.length;

		//Scorro e cancello
		for(int c=0;c<max;c++)
		{
			if(files[c].isFile())
			{
				elementi=files[c].getName().replace(' ','.').split("\\.");

				if(elementi.length>3)
				{
					if(dataFormatoIn.parse(elementi[2]).before(date))
					{
						try
						{
							files[c].delete();
						}
						catch(Exception e)
						{
							LOGGER.error("Erroring removing index archive file",e);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs a paged free-text search over the index with a date range, domains and a sort built
	 * from the configured field name and direction. Each hit becomes a value object through
	 * buildVO, and content-scan flags are added only when asked for and there are results. A
	 * missing index yields an empty result with count 0 instead of an error. Any other failure is
	 * wrapped in a DAOException, and the reader is closed in every case.
	 */
	public static GoDriveAuditLogSearchResult basicSearch(final BasicSearchConfig config,final boolean findAssociated) throws DAOException
	{
		IndexReader reader=null;
		
		try
		{
			reader=AuditLogIndexManager.getInstance().getReader();
			List<GoDriveAuditLogVO> list=new ArrayList<GoDriveAuditLogVO>();
			Date fromDate=config.getFromDate();
			Date toDate=config.getToDate();
			String searchTerm=config.getSearchTerm();
			int startPos=config.getFirstRecordIndex();
			int max=config.getPageSize();
			String sortField=config.getSortField();
			boolean sortDescending=config.getSortDesc();
			
			// Maps the sort field name to its index field so the SortField gets the right name and
			// type.
			AuditLogField auditLogField = AuditLogField.parse(sortField);
			
			IndexSearchResult result = GoDriveAuditLogDAO.basicSearch(reader,searchTerm,fromDate,toDate,
					startPos,max,new SortField(auditLogField.getName(),auditLogField.getType(),sortDescending), config.getDomains());
			
			for(Document doc:result.getDocs())
			{
				list.add(buildVO(doc.getFields()));
			}
			
			if(list.size()>0 && findAssociated)
				loadAssociations(list);
				
			return(new GoDriveAuditLogSearchResult(list,result.getCount()));
		}
		catch(IndexNotFoundException e)
		{
			return(new GoDriveAuditLogSearchResult(new ArrayList<GoDriveAuditLogVO>(),0));
		}
	    catch(Throwable t)
	    {
	    	throw new DAOException(t.getMessage(),t);
	    }
		finally
		{
			IOUtils.closeQuietly(reader);
		}
	}
	
	/**
	 * Follows the same flow as basicSearch, but passes separate filters for event, user, outcome,
	 * system, file, session, device and addresses to the DAO. The user filter is combined with the
	 * configured SQL operator.
	 */
	public static GoDriveAuditLogSearchResult advancedSearch(final AdvancedSearchConfig config,final boolean findAssociated) throws DAOException
	{
		IndexReader reader=null;
		
		try
		{
			reader=AuditLogIndexManager.getInstance().getReader();
			
			List<GoDriveAuditLogVO> list=new ArrayList<GoDriveAuditLogVO>();
			Date fromDate=config.getFromDate();
			Date toDate=config.getToDate();
			String eventType=config.getEventType();
			String deviceId=config.getDeviceId();
			Long eventId=config.getEventId();
			String fileName=config.getFileName();
			String localIp=config.getLocalIp();
			String remoteIp=config.getRemoteIp();
			String sessionId=config.getSessionId();
			boolean sortDesc=config.getSortDesc();
			String sortField=config.getSortField();
			Boolean success=config.getSuccess();
			String systemName=config.getSystemName();
			String userName=config.getUser();
			int startPos=config.getFirstRecordIndex();
			int max=config.getPageSize();
			RDBMSUtilities.SQLOperator operator=config.getUserOperator();
			
			AuditLogField auditLogField = AuditLogField.parse(sortField);
			
			IndexSearchResult result = GoDriveAuditLogDAO.advancedSearch(reader,fromDate,
					toDate,eventId,eventType,userName,operator,success,systemName,fileName,sessionId,deviceId,localIp,
					remoteIp,startPos,max,new SortField(auditLogField.getName(),auditLogField.getType(),sortDesc), config.getDomains());
			
			for(Document doc:result.getDocs())
			{
				list.add(buildVO(doc.getFields()));
			}
			
			if(list.size()>0 && findAssociated)
				loadAssociations(list);
				
			return(new GoDriveAuditLogSearchResult(list,result.getCount()));
		}
		catch(IndexNotFoundException e)
		{
			return(new GoDriveAuditLogSearchResult(new ArrayList<GoDriveAuditLogVO>(),0));
		}
	    catch(Throwable t)
	    {
	    	throw new DAOException(t.getMessage(),t);
	    }
		finally
		{
			IOUtils.closeQuietly(reader);
		}
	}

	/**
	 * Returns a page of index entries for one user, time window and set of domains, always sorted
	 * newest first by start time. Unlike the search methods it never looks up content-scan
	 * associations.
	 */
	public static GoDriveAuditLogSearchResult getActivityStream(final long startTime,final long endTime, final WebUserVO webUser,
			final String[] domains, final int startPos,final int max) throws DAOException
	{
		String sortField = AuditLogField.START_TIME.getName();
		boolean sortDescending = true;
		IndexReader reader=null;
		
		try
		{
	    	 reader=AuditLogIndexManager.getInstance().getReader();

	 		 List<GoDriveAuditLogVO> list=new ArrayList<GoDriveAuditLogVO>();
			 AuditLogField auditLogField = AuditLogField.parse(sortField);

			 IndexSearchResult result =  GoDriveAuditLogDAO.activitySearch(reader,startTime, endTime, webUser,domains,startPos, max, 
						new SortField(auditLogField.getName(),auditLogField.getType(), sortDescending));

			 for(Document doc:result.getDocs())
			 {
					list.add(buildVO(doc.getFields()));
			 }
					
			 return(new GoDriveAuditLogSearchResult(list,result.getCount()));
		 }
		 catch(IndexNotFoundException e)
		 {
			 return(new GoDriveAuditLogSearchResult(new ArrayList<GoDriveAuditLogVO>(),0));
		 }
	     catch(Throwable t)
	     {
	      	 throw new DAOException(t.getMessage(),t);
	     }
		 finally
		 {
		 	IOUtils.closeQuietly(reader);
		 }
	}
	
	/**
	 * Collects the event ids in list order, looks up their content-scan association counts in one
	 * query, and flags each record whose count is above zero. For example, counts {42 -> 3, 43 ->
	 * 0} flag only event 42; ids missing from the map stay unflagged. SQL errors are wrapped in a
	 * DAOException.
	 */
	private static void loadAssociations(final List<GoDriveAuditLogVO> list) throws DAOException
	{
		try(Connection conn= RDBMSDataSource.getConnection())
		{
			long[] ids=new long[list.size()];
			
			for(int a=0;a<list.size();a++)
			{
				ids[a]=list.get(a).getEventId();
			}
			
			Map<Long,Integer> assocMap =AntivirusAuditLogWorker.getContentScanAssociations(conn,ids);
			
			for(GoDriveAuditLogVO vo:list)
			{
				if(assocMap.containsKey(vo.getEventId()) && assocMap.get(vo.getEventId()).intValue()>0)
				{
					vo.setContentScanAssociated(true);
				}
			}
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
	}
	
	
	/**
	 * Copies the event's fields and its user-session fields onto a record; the event's user
	 * session must be non-null because it is read without a check.
	 */
	private static void loadGoDriveAuditLogVO(final GoDriveEvent event,final GoDriveAuditLogVO vo)
	{
 		vo.setEventId(event.getEventId());
 		vo.setEventType(event.getEventType());
 		vo.setSuccessful(event.isSuccessful());
 		vo.setStartTime(event.getStartTime());
 		vo.setEndTime(event.getEndTime());
 		vo.setSystemName(event.getSystemName());
 		vo.setFileName(event.getFileName());
 		vo.setFolderName(event.getFolderName());
 		vo.setOriginFolderName(event.getOriginFolderName());
 		vo.setDestinationFolderName(event.getDestinationFolderName());
 		vo.setPreviousName(event.getPreviousName());
 		vo.setNewName(event.getNewName());
 		
 		Long fileSize=event.getFileSize();
 		// A missing file size or last-modified time is stored as 0.
 		if(fileSize==null)
 			vo.setFileSize(0L);
 		else
 			vo.setFileSize(fileSize.longValue());
 		
 		Timestamp ts=event.getLastModified();
 		if(ts==null)
 			vo.setLastModified(0L);
 		else
 			vo.setLastModified(ts.getTime());
 		 		
 		vo.setTrackingId(event.getUserSession().getTrackingId());
 		vo.setUserName(event.getUserSession().getUserName());
 		vo.setUserId(event.getUserSession().getUserId());
 		vo.setLocalIp(event.getUserSession().getLocalAddress());
 		vo.setLocalPort(event.getUserSession().getLocalPort());
 		vo.setRemoteIp(event.getUserSession().getRemoteAddress());
 		vo.setRemotePort(event.getUserSession().getRemotePort());
 		
 		// The access user id is set first and then replaced by the associated user id when that is
 		// positive. For example, access 5 and associated 7 store 7; access 5 and associated 0
 		// store 5.
 		if(event.getAccessUserId()!=null && event.getAccessUserId().intValue()>0)
 			vo.setAssociatedUserId(event.getAccessUserId());
 		
 		if(!StringUtilities.isEmpty(event.getAssociatedEmailAddress()))
 			vo.setAssociatedEmail(event.getAssociatedEmailAddress());
        
 		if(event.getAssociatedUserId()>0)
 			vo.setAssociatedUserId(event.getAssociatedUserId());
        
 		vo.setComment(event.getComment());
        
 		if(event.getRestoredFromRevisionNumber()!=null)
 			vo.setRestoredFromRevision(event.getRestoredFromRevisionNumber());
 		
 		if(event.getException()!=null)
 		{
 			String errorMessage = event.getException().getMessage();
 			
 			// Falls back to the exception's string form when its message is null or empty, so
 			// failed events still carry some error text.
 			if(!StringUtilities.isEmpty(errorMessage))
 				vo.setErrorMessage(errorMessage);
 			else
 				vo.setErrorMessage(String.valueOf(event.getException()));
  		}
 			
 		//Device ID
 		vo.setDeviceId(event.getUserSession().getDeviceId());
 		// The session's device id wins; the device's own id is used only when the session has
 		// none.
 		if(StringUtilities.isEmpty(vo.getDeviceId()) && event.getDevice()!=null)
 			vo.setDeviceId(event.getDevice().getId());
 			
 		//Device STATUS
 		if(event.getDevice()!=null)
 			vo.setDeviceStatus(event.getDevice().getStatus());
 		
 		//Domain
 		vo.setDomainId(event.getDomainId());
 		
 		//Source Type
 		if(event.getSourceType()!=null)
 			vo.setSourceType(event.getSourceType());
 		
 		//Source Name
 		vo.setSourceName(event.getSourceName());
	}
	
	/**
	 * Rebuilds a record from the stored fields of one index document, using the field name to
	 * choose the setter. Most numeric fields are parsed only when non-empty, but event id and user
	 * id are parsed without that check, so an empty value there throws NumberFormatException. The
	 * search methods wrap that in a DAOException.
	 */
	private static GoDriveAuditLogVO buildVO(final List<IndexableField> fields)
	{
		GoDriveAuditLogVO vo=new GoDriveAuditLogVO();
		
	    for(IndexableField field:fields)
	    {
	    	AuditLogField auditLogField = AuditLogField.parse(field.name());
	    	
	    	switch(auditLogField)
	    	{
		    	case EVENT_ID:
		    		vo.setEventId(Long.parseLong(field.stringValue()));
		    		break;
		    	case EVENT_TYPE:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    		{
		    			vo.setEventType(GoDriveEventType.parse(field.stringValue()));
		    		}
		    		break;
		    	case SUCCESSFUL:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setSuccessful(Boolean.parseBoolean(field.stringValue()));
		    		break;
		    	case START_TIME:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setStartTime(Long.parseLong(field.stringValue()));
		    		break;
		    	case END_TIME:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setEndTime(Long.parseLong(field.stringValue()));
		    		break;
		    	case SYSTEM_NAME:
		    		vo.setSystemName(field.stringValue());
		    		break;
		    	case FILE_NAME:
		    		vo.setFileName(field.stringValue());
		    		break;
		    	case FOLDER_NAME:
		    		vo.setFolderName(field.stringValue());
		    		break;
		    	case DESTINATION_FOLDER_NAME:
		    		vo.setDestinationFolderName(field.stringValue());
		    		break;
		    	case ORIGIN_FOLDER_NAME:
		    		vo.setOriginFolderName(field.stringValue());
		    		break;
		    	case PREVIOUS_NAME:
		    		vo.setPreviousName(field.stringValue());
		    		break;	
		    	case NEW_NAME:
		    		vo.setNewName(field.stringValue());
		    		break;
		    	case FILE_SIZE:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setFileSize(Long.parseLong(field.stringValue()));
		    		break;
		    	case LAST_MODIFIED:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setLastModified(Long.parseLong(field.stringValue()));
		    		break;	
		    	case USER_NAME:
		    		vo.setUserName(field.stringValue());
		    		break;
		    	case USER_ID:
		    		vo.setUserId(Integer.parseInt(field.stringValue()));
		    		break;
		    	case DEVICE_ID:
		    		vo.setDeviceId(field.stringValue());
		    		break;
		     	case SESSION_ID:
		    		vo.setTrackingId(field.stringValue());
		    		break;						    		
		    	case LOCAL_IP:
		    		vo.setLocalIp(field.stringValue());
		    		break;
		    	case LOCAL_PORT:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setLocalPort(Integer.parseInt(field.stringValue()));
		    		break;
		    	case REMOTE_IP:
		    		vo.setRemoteIp(field.stringValue());
		    		break;
		    	case REMOTE_PORT:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setRemotePort(Integer.parseInt(field.stringValue()));
		    		break;
		    	case COMMENT:
		    		vo.setComment(field.stringValue());
		    		break;
		    	case ASSOCIATED_EMAIL:
		    		vo.setAssociatedEmail(field.stringValue());
		    		break;
		    	case ASSOCIATED_USER_ID:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setAssociatedUserId(Integer.parseInt(field.stringValue()));
		    		break;
		    	case RESTORED_FROM_REVISION:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setRestoredFromRevision(Integer.parseInt(field.stringValue()));
		    		break;
		    	case ERROR_MESSAGE:
		    		vo.setErrorMessage(field.stringValue());
		    		break;
		    	case DEVICE_STATUS:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setDeviceStatus(DeviceClientStatus.parse(field.stringValue()));
		    		break;
		    	// The indexed flag is stored in the index but not copied onto the record.
		    	case INDEXED:
		    		break;
		    	// An empty domain value defaults to domain 1; a document without this field leaves
		    	// the record's own default.
		    	case DOMAIN:
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setDomainId(Integer.parseInt(field.stringValue()));
		    		else
		    			vo.setDomainId(1);
		    		break;
		    	// An empty source type defaults to WEB_USER.
		    	case SOURCE_TYPE:
		    		//Godrive tool se e' null o stringa vuota usera' il default
		    		if(!StringUtilities.isEmpty(field.stringValue()))
		    			vo.setSourceType(GoDriveSourceType.parse(field.stringValue()));
		    		else
		    			vo.setSourceType(GoDriveSourceType.WEB_USER);
		    		break;
		    	case SOURCE_NAME:
		    		vo.setSourceName(field.stringValue());
		    		break;
		    	case CHECKSUM:
		    		vo.setChecksum(field.stringValue());
		    		break;
		    	// Unrecognised fields are logged and skipped; continue moves to the next field,
		    	// just as break would.
		    	default:
		    		LOGGER.warn("UNKNOWN: " + field.name() + " => " + field.stringValue());
		    		continue;
	    	}
	    }
	    
	    return(vo);
	}

}
