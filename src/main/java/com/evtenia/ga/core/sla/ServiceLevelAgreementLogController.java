/*
 * Static data access for SLA log entries: creating, searching, counting, reading details and
 * stats, and purging with optional CSV archiving. Each method opens its own connection from
 * RDBMSDataSource and closes it in a finally block. Write paths open the connection with
 * getConnection(false) and commit or roll back explicitly. createLog checks its inputs, builds a
 * log record from the agreement through createLogEvent, then stores it through insertLog.
 * purgeLogEntries reads the entries to purge, optionally writes them to a dated CSV file, then
 * deletes them one by one and commits once at the end.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementException;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRuntimeMessages;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementSourceStatsVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementWorker;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogDAO;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogVO;
import com.evtenia.ga.ui.admin.dashboard.ServiceLevelAgreementStats;
import com.evtenia.ga.ui.admin.logs.ServiceLevelAgreementLogPurgeResponse;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ServiceLevelAgreementLogController {
			
	/**
	 * A null agreement or status is rejected before any database work, and a null event time
	 * becomes the current time in the system zone. DAO failures are rewrapped so callers only deal
	 * with ServiceLevelAgreementException.
	 */
	protected static ServiceLevelAgreementLogVO createLog(ServiceLevelAgreementVO sla, ServiceLevelAgreementStatus status, LocalDateTime eventTime) throws ServiceLevelAgreementException {		
		try {
			if (sla == null) {
				throw new ServiceLevelAgreementException(ServiceLevelAgreementRuntimeMessages.getSystemString("error.missingServiceLevelAgreement"));
			}
			if (status == null) {
				throw new ServiceLevelAgreementException(ServiceLevelAgreementRuntimeMessages.getSystemString("error.missingServiceLevelAgreementStatus"));
			}
			if (eventTime == null) {
				eventTime = LocalDateTime.now(ZoneId.systemDefault());
			}
			return insertLog(createLogEvent(sla, status, eventTime));
		} catch (DAOException e) {
			throw new ServiceLevelAgreementException(e.getMessage(), e);
		}
	}
	
	/**
	 * Counts the matching rows first, then lets LazyDataUtilities recompute the offset from that
	 * total and the page size. The adjusted offset is written back into the request, so the caller
	 * sees the offset that was actually used. The page query runs only when the total is positive;
	 * otherwise an empty list is returned with the count.
	 */
	protected static ServiceLevelAgreementLogSearchResults search(ServiceLevelAgreementLogSearchRequest searchRequest) throws DAOException {
		Connection con = null;
		List<ServiceLevelAgreementLogVO> logs = null;
		int totalRecords = -1;
		try {
			con = RDBMSDataSource.getConnection();
			totalRecords = ServiceLevelAgreementLogDAO.getServiceLevelAgreementLogCount(con, searchRequest.getFilters(), searchRequest.getDomains());			
			searchRequest.setOffset(LazyDataUtilities.determineProperOffset(totalRecords, searchRequest.getItemsPerPage(), searchRequest.getOffset()));
			logs = new ArrayList<>();
			if (totalRecords > 0) {
				logs = ServiceLevelAgreementLogDAO.getServiceLevelAgreementLogs(con, searchRequest.getFilters(), searchRequest.getDomains(), searchRequest.getOffset(), searchRequest.getItemsPerPage(), searchRequest.getSortColumn(), searchRequest.getSortOrder());
			}
			return new ServiceLevelAgreementLogSearchResults(logs, totalRecords);
		} catch (DAOException de) {
			throw de;
		} catch (Exception e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}	
			
	/**
	 * Inserts on a connection committed here after the DAO call and rolled back on any failure. It
	 * returns the same object it was given, so anything the DAO sets on it is visible to the
	 * caller.
	 */
	protected static ServiceLevelAgreementLogVO insertLog(ServiceLevelAgreementLogVO slaLog) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);				
			ServiceLevelAgreementLogDAO.insertLogEvent(con, slaLog);
			RDBMSDataSource.commit(con);
			return slaLog;
		} catch (DAOException de) {
			RDBMSDataSource.rollback(con);
			throw de;
		} catch (Exception e) {
			RDBMSDataSource.rollback(con);
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	/**
	 * An empty purge list returns a response with default values, and no archive is written.
	 * Archiving happens before any delete, so an IOException while writing the file reaches the
	 * generic catch, and the rollback leaves every row in place.
	 */
	protected static ServiceLevelAgreementLogPurgeResponse purgeLogEntries(Timestamp cutOffDate) throws ServiceLevelAgreementException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);	
			ServiceLevelAgreementLogPurgeResponse response = new ServiceLevelAgreementLogPurgeResponse();
			List<ServiceLevelAgreementLogVO> purgeableLogs = ServiceLevelAgreementLogDAO.getPurgeableLogs(con, cutOffDate);
			if (CollectionsUtilities.isEmpty(purgeableLogs)) {
				return response;
			}
			if (LogManagerSettings.getInstance().isServiceLevelAgreementLogArchive()) {
				File archiveFile = archiveEntries(purgeableLogs);
				if (archiveFile != null) {
					response.setLogArchiveFilePath(archiveFile.getAbsolutePath());
				}
			}
			// The counter counts delete calls made, one per fetched entry, rather than rows
			// reported as removed.
			int counter = 0;
			for (ServiceLevelAgreementLogVO purgeable : purgeableLogs) {
				ServiceLevelAgreementLogDAO.delete(con, purgeable.getEventId());
				counter++;
			}
			response.setLogPurgeCount(counter);
			// A single commit after the loop means either all fetched entries are deleted or, on
			// failure, none are.
			RDBMSDataSource.commit(con);
			return response;
		} catch (DAOException de) {
			RDBMSDataSource.rollback(con);
			throw new ServiceLevelAgreementException(de.getMessage(), de);
		} catch (Exception e) {
			RDBMSDataSource.rollback(con);
			throw new ServiceLevelAgreementException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	protected static ServiceLevelAgreementLogVO getLogDetails(long id) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return ServiceLevelAgreementLogDAO.getLogDetails(con, id);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	/**
	 * The LocalDateTime bounds are converted to Timestamps before the DAO count for the given
	 * agreement id.
	 */
	protected static int getLogCount(int slaId, LocalDateTime startDateTime, LocalDateTime endDateTime) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return ServiceLevelAgreementLogDAO.getLogCount(con, ServiceLevelAgreementUtilities.toTimestamp(startDateTime), ServiceLevelAgreementUtilities.toTimestamp(endDateTime), slaId);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	/**
	 * Read-only query on a connection taken with the default getConnection(); the date range is
	 * split into its start and end times for the DAO.
	 */
	protected static ServiceLevelAgreementStats getServiceLevelAgreementStats(UserSession userSession,
																			  DateRange dateRange,
																			  ServiceLevelAgreementCategory category,
																			  String[] status,
																			  String name,
																			  String subscriberName,
																			  List<DomainVO> domains) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return ServiceLevelAgreementLogDAO.getServiceLevelAgreementStats(con, dateRange.getStartTime(), dateRange.getEndTime(), category, status, name, subscriberName, domains);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	} 
		
	protected static ServiceLevelAgreementSourceStatsVO getSourceStats(ServiceLevelAgreementCategory category,
			                                                           Long categoryObjectId,
			                                                           LocalDateTime startDateTime,
			                                                           LocalDateTime endDateTime,
			                                                           int sampleSize) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			// Delegates to ServiceLevelAgreementWorker rather than the log DAO, passing this
			// method's connection and all arguments unchanged.
			return ServiceLevelAgreementWorker.getSourceStats(con, category, categoryObjectId, startDateTime, endDateTime, sampleSize);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	} 
	
	
	/* --------------------------------------------------------------- */
	/* Private Utility Methods */
	/* --------------------------------------------------------------- */
		
	private static ServiceLevelAgreementLogVO createLogEvent(ServiceLevelAgreementVO sla, ServiceLevelAgreementStatus status, LocalDateTime eventTime) {
		// Copies the category, object, domain, id and name from the agreement, and stamps the
		// record with the local system name from SystemInfo. The event id is not set here.
		ServiceLevelAgreementLogVO event = new ServiceLevelAgreementLogVO();
		event.setCategory(sla.getCategory());
		event.setCategoryObjectId(sla.getCategoryObjectId());
		event.setCategoryObjectName(sla.getCategoryObjectName());
		event.setDomain(sla.getDomain());
		event.setEventTime(ServiceLevelAgreementUtilities.toTimestamp(eventTime));
		event.setSlaId(sla.getId());
		event.setSlaName(sla.getName());
		event.setStatus(status);
		event.setSystemName(SystemInfo.getName());
		return event;
	}
	
	
	/* --------------------------------------------------------------- */
	/* Archive specific private static methods */
	/* --------------------------------------------------------------- */
	
	private static File archiveEntries(List<ServiceLevelAgreementLogVO> logs) throws IOException {
		Writer writer = null;
		try {
			File archiveFile = getServiceLevelAgreementEventLogFile();		
			archiveFile.getParentFile().mkdirs();	
			writer = new BufferedWriter(new FileWriter(archiveFile));
			String headerRow = "entry_id, event_time, sla_id, sla_name, domain_id, status, category_type, category_object_id, category_object_name, system_name";
			// The header text is split into fields and written back joined by commas, ending with
			// a newline; its column order matches convertEventLogToCSV.
			String[] headerRows = StringUtilities.csvToStringArray(headerRow);
			for (int i = 0, total = headerRows.length; i < total; i++) {
				writer.write(headerRows[i]);
				if (i < (total - 1)) {
					writer.write(",");
				} else {
					writer.write("\n");
				}
			}			
			for (ServiceLevelAgreementLogVO log : logs) {
				writer.write(convertEventLogToCSV(log));
				writer.write('\n');
				// Flushing after each line means rows written before a failure are already on disk
				// when the exception reaches purgeLogEntries.
				writer.flush();
			}
			return archiveFile;
		} finally {
			if (writer != null) {
				try{ writer.close(); } catch (IOException ioe) {}
			}
		}
	}

	/**
	 * Builds the path SLA/<year>/<month>/<yyyyMMdd>.csv under the configured logs directory, using
	 * the current date in the default time zone.
	 */
	private static File getServiceLevelAgreementEventLogFile() {
		File logDirectory = LogManagerSettings.getInstance().getLogsDirectory();
		Date currentDate = Calendar.getInstance().getTime();
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		File archiveFile = new File(logDirectory, "SLA" + File.separator + yearFormat.format(currentDate) + File.separator + monthFormat.format(currentDate) + File.separator + dateFormat.format(currentDate) + ".csv");
		// An existing file for the same day is not reused; the path is replaced by the result of
		// FileUtilities.autoRename.
		if (archiveFile.exists()) {
			archiveFile = FileUtilities.autoRename(archiveFile);
		}
		return archiveFile;
	}
		
	/**
	 * Emits the ten fields in header order, each passed through qualifyCSVField and separated by
	 * commas with no trailing newline.
	 */
	private static String convertEventLogToCSV(ServiceLevelAgreementLogVO log) {
		StringBuilder csvEntry = new StringBuilder();
		// A null event id turns into the text "null" through String.valueOf; the replace turns
		// that into an empty field.
		csvEntry.append(StringUtilities.qualifyCSVField(String.valueOf(log.getEventId()).replace("null", "")));
		csvEntry.append(',');
		csvEntry.append(StringUtilities.qualifyCSVField(DPASettings.getCurrentSettings().getTimestampFormat().format(log.getEventTime())));
		csvEntry.append(',');		
		csvEntry.append(StringUtilities.qualifyCSVField(String.valueOf(log.getSlaId())));
		csvEntry.append(',');		
		csvEntry.append(StringUtilities.qualifyCSVField(log.getSlaName()));
		csvEntry.append(',');				
		// Reads the id from the log's domain object, so the domain must be set on every record
		// being archived.
		csvEntry.append(StringUtilities.qualifyCSVField(String.valueOf(log.getDomain().getId())));
		csvEntry.append(',');		
		csvEntry.append(StringUtilities.qualifyCSVField(log.getStatus().getCode()));
		csvEntry.append(',');		
		csvEntry.append(StringUtilities.qualifyCSVField(log.getCategory().getCode()));
		csvEntry.append(',');		
		csvEntry.append(StringUtilities.qualifyCSVField(String.valueOf(log.getCategoryObjectId())));
		csvEntry.append(',');
		csvEntry.append(StringUtilities.qualifyCSVField(log.getCategoryObjectName()));
		csvEntry.append(',');
		csvEntry.append(StringUtilities.qualifyCSVField(log.getSystemName()));			
		return csvEntry.toString();
	}
 }
