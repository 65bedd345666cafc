/*
 * Static entry points for the admin audit log: writing login and command events, searching entries
 * with their details, and purging old entries with optional CSV archiving. Each method opens its
 * own RDBMSDataSource connection and closes it in a finally block. The writing methods use
 * getConnection(false), commit explicitly and roll back on failure. Detail rows are stored
 * deflated as UTF-8 bytes and are inflated through AdminLogUtilities when read back. A purge
 * archives master and detail rows to dated CSV files when archiving is enabled, deletes the master
 * rows and commits only after every step succeeds.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.AdminLogDAO;
import com.evtenia.ga.data.db.adminlog.AdminLogDeflatedDetailVO;
import com.evtenia.ga.data.db.adminlog.AdminLogDetailVO;
import com.evtenia.ga.data.db.adminlog.AdminLogVO;
import com.evtenia.ga.data.db.adminlog.AdminLogVOWrapper;
import com.evtenia.ga.ui.admin.logs.AdminLogDetailUI;
import com.evtenia.ga.ui.admin.logs.AdminLogPurgeResponse;
import com.evtenia.ga.ui.admin.logs.AdminLogSearchRequest;
import com.evtenia.ga.ui.admin.logs.AdminLogSearchResult;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.xml.bind.JAXBException;

public class AdminLogController
{

	/**
	 * Loads the deflated rows for one event and decodes each as UTF-8 before inflating. The event
	 * id is copied from the stored row and later written as the entry_id column of the detail
	 * archive.
	 */
	private static List<AdminLogDetailVO> getDetails(Connection con, int eventId) throws UnsupportedEncodingException, JAXBException, DAOException
	{
		List<AdminLogDeflatedDetailVO> deflatedAdminLogs = AdminLogDAO.getDetails(con, eventId);
		AdminLogDetailVO adminLog = null;
		List<AdminLogDetailVO> adminLogs = new ArrayList<>();
		for(AdminLogDeflatedDetailVO deflatedAdminLog : deflatedAdminLogs)
		{
			adminLog = new AdminLogDetailVO();
			adminLog = AdminLogUtilities.inflateDetail(new String(deflatedAdminLog.getDetailXML(), "UTF-8"));
			adminLog.setEventId(deflatedAdminLog.getEventId());
			adminLogs.add(adminLog);
		}
		return adminLogs;
	}

	protected static void restoreVersion()
	{
	}
	/**
	 * This method purges audit entries from earliest to a specific date.
	 * 
	 * @param purgeBefore - Date
	 * @return - AdminLogPurgeResponse
	 * @throws AdminLogException
	 */
	protected static AdminLogPurgeResponse purgeEntries(Timestamp purgeBefore) throws AdminLogException
	{
		int masterEntryCount = 0;
		Connection con = null;
		AdminLogPurgeResponse response = new AdminLogPurgeResponse();
		File masteEntryFile = null;
		File detailEntryFile = null;
		List<AdminLogVO> adminLogs = new ArrayList<>();
		try
		{
			con = RDBMSDataSource.getConnection(false);
			adminLogs = AdminLogDAO.getPurgeableAdminLogs(con, purgeBefore);
			// With nothing to purge, the response keeps its default count and null paths, and no
			// commit is made.
			if(adminLogs.size() == 0)//nothing to purge
				return response;
			//first archive master entries
			if(LogManagerSettings.getInstance().isAdminLogArchive())
			{
				//master entry archive
				masteEntryFile = archiveEntries(adminLogs);
				// Archive paths are only filled in when archiving is enabled.
				if(masteEntryFile != null)
				{
					response.setLogArchiveFilePath(masteEntryFile.getAbsolutePath());
				}
				//detail entry archive
				List<AdminLogDetailVO> details = new ArrayList<>();
				// All details are read in the same transaction before any delete runs, so the
				// archive holds every detail of the purged entries.
				for(AdminLogVO masterEntry : adminLogs)
				{
					details.addAll(getDetails(con, masterEntry.getId()));
				}
				detailEntryFile = archiveDetailEntries(details);
				if(detailEntryFile != null)
				{
					response.setDetailArchiveFilePath(detailEntryFile.getAbsolutePath());
				}
			}
			//then delete it
			for(AdminLogVO adminLog : adminLogs)
			{
				// After this loop the purge count equals the number of purgeable master entries.
				AdminLogDAO.deleteLog(con, adminLog.getId());
				masterEntryCount++;
			}
			response.setLogPurgeCount(masterEntryCount);
			// Commit comes after both CSV files are written. A later failure rolls back only the
			// database work, and archive files already written stay on disk.
			RDBMSDataSource.commit(con);
			return response;
		}
		catch(Exception e)
		{
			// Any failure, including file I/O, rolls back and is rethrown as AdminLogException.
			RDBMSDataSource.rollback(con);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}
	/**
	 * Builds logsDir/Admin/<yyyy>/<MM>/<yyyyMMdd>.csv, or <yyyyMMdd>-details.csv for details, from
	 * the current date. An existing file is renamed by FileUtilities.autoRename so that earlier
	 * archives are kept.
	 */
	private static File getAuditLogFile(boolean isDetailedLog)
	{
		File logFile;
		LogManagerSettings settings = LogManagerSettings.getInstance();
		File logsDir = settings.getLogsDirectory();
		String prefix = "";
		if(isDetailedLog)
		{
			prefix = "-details";
		}
		Date archiveDate = Calendar.getInstance().getTime();
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
		logFile = new File(logsDir, "Admin" + File.separator + yearFormat.format(archiveDate)
			+ File.separator + monthFormat.format(archiveDate) + File.separator + dayFormat.format(archiveDate) + prefix + ".csv");
		if(logFile.exists())
			logFile = FileUtilities.autoRename(logFile);

		return logFile;
	}
	private static File archiveEntries(List<AdminLogVO> purgeableLogs) throws IOException
	{
		Writer writer = null;
		try
		{
			File logFile = getAuditLogFile(false);
			// Creates the year and month directories on the first archive of that period.
			logFile.getParentFile().mkdirs();
			writer = new BufferedWriter(new FileWriter(logFile));
			// Column order must match convertLogToCSV. The header is split by csvToStringArray and
			// rejoined with commas and a newline.
			String header = "entry_id, entry_type, comp_type, comp_id, comp_name, admin_user_id, admin_user_name, created_on";
			String[] entries = StringUtilities.csvToStringArray(header);
			int count = entries.length;
			for(int x = 0; x < count; x++)
			{
				writer.write(entries[x]);
				if((x + 1) < count)
					writer.write(",");
				else
					writer.write("\n");
			}

			for(AdminLogVO adminLog : purgeableLogs)
			{
				writer.write(convertLogToCSV(adminLog));
				writer.write('\n');
				// Each row is flushed as soon as it is written.
				writer.flush();
			}

			return logFile;
		}
		finally
		{
			// The writer is always closed, and an error while closing is ignored so that it cannot
			// hide the method's own result or exception.
			try
			{
				if(writer != null)
					writer.close();
			}
			catch(IOException ex)
			{
				//ignore
			}
		}
	}
	private static File archiveDetailEntries(List<AdminLogDetailVO> purgeableLogs) throws IOException
	{
		Writer writer = null;
		try
		{
			File logFile = getAuditLogFile(true);
			logFile.getParentFile().mkdirs();
			writer = new BufferedWriter(new FileWriter(logFile));
			// Column order must match convertDetailLogToCSV: event id, label, previous value,
			// value, remark.
			String header = "entry_id, field_label, old_value, new_value, remarks";
			String[] entries = StringUtilities.csvToStringArray(header);
			int count = entries.length;
			for(int x = 0; x < count; x++)
			{
				writer.write(entries[x]);
				if((x + 1) < count)
					writer.write(",");
				else
					writer.write("\n");
			}

			for(AdminLogDetailVO adminLog : purgeableLogs)
			{
				writer.write(convertDetailLogToCSV(adminLog));
				writer.write('\n');
				writer.flush();
			}

			return logFile;
		}
		finally
		{
			try
			{
				if(writer != null)
					writer.close();
			}
			catch(IOException ex)
			{
				//ignore
			}
		}
	}
	/**
	 * This method returns the audit entries matching the search parameters
	 * 
	 * @param user
	 * @param searchRequest
	 * @return - AdminLogSearchResult
	 * @throws DAOException
	 */
	public static AdminLogSearchResult search(UserSession user, AdminLogSearchRequest searchRequest) throws DAOException
	{
		AdminLogSearchResult searchResults = new AdminLogSearchResult();
		AdminLogUI mainLog = null;
		List<AdminLogVOWrapper> adminLogs = new ArrayList<>();
		Connection con = null;
		try
		{
			con = RDBMSDataSource.getConnection();
			// The count is fetched first, and the row query only runs when the count is above
			// zero.
			int total = AdminLogDAO.searchCount(con, searchRequest);
			searchResults.setTotalRecords(total);
			if(total > 0)
			{
				List<AdminLogUI> finalResults = new ArrayList<>();
				int previousEventId = 0;
				adminLogs = AdminLogDAO.search(con, searchRequest);
				AdminLogVOWrapper previousLog = null;
				List<AdminLogDetailUI> details = new ArrayList<>();
				AdminLogDetailVO mainDetail = null;
				// Each result row pairs a master entry with at most one detail. Consecutive rows
				// with the same event id are grouped into one AdminLogUI, so the grouping relies
				// on rows of one event arriving together.
				for(AdminLogVOWrapper aLog : adminLogs)
				{
					if(previousEventId != aLog.getAdminLogVO().getId())
					{
						// When a new event id appears, the finished group is closed with its
						// collected details.
						if(previousLog != null && previousEventId != 0)
						{
							mainLog.setDetails(details);
							finalResults.add(mainLog);
						}
						mainLog = new AdminLogUI(aLog.getAdminLogVO(), user.getLocale());
						details = new ArrayList<>();
						previousEventId = aLog.getAdminLogVO().getId();
					}
					mainLog = new AdminLogUI(aLog.getAdminLogVO(), user.getLocale());
					previousLog = aLog;
					// A detail event id of 0 marks a master entry without detail rows. It is still
					// listed, with an empty detail list.
					if(aLog.getAdminLogDeflatedDetailVO().getEventId() != 0)
					{
						mainDetail = AdminLogUtilities
							.inflateDetail(new String(aLog.getAdminLogDeflatedDetailVO().getDetailXML(), "UTF-8"));
						mainDetail.setChecksum(aLog.getAdminLogDeflatedDetailVO().getChecksum());
						// A checksum such as "2:…" carries its algorithm code before the colon.
						// The checksum is regenerated with that same code so the UI can compare it
						// with the stored one. Checksums without a colon are regenerated with the
						// default algorithm.
						if(aLog.getAdminLogDeflatedDetailVO().getChecksum() != null
							&& aLog.getAdminLogDeflatedDetailVO().getChecksum().contains(":"))
						{
							int algoCode = Integer.parseInt(aLog.getAdminLogDeflatedDetailVO().getChecksum().split(":")[0]);
							mainDetail.setRegeneratedChecksum(aLog.getAdminLogDeflatedDetailVO().generateChecksum(algoCode));
						}
						else
						{
							mainDetail.setRegeneratedChecksum(aLog.getAdminLogDeflatedDetailVO().generateChecksum());
						}
						details.add(new AdminLogDetailUI(mainDetail));
					}
				}
				// The last group is never closed inside the loop, so it is added here.
				if(mainLog != null)
				{ //last item
					mainLog.setDetails(details);
					finalResults.add(mainLog);
				}
				searchResults.setAdminLogs(finalResults);
			}
		}
		catch(JAXBException e)
		{
			throw new AdminLogException(e);
		}
		catch(UnsupportedEncodingException e)
		{
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}

		return searchResults;
	}
	/**
	 * This method converts an audit entry to a comma delimited string value
	 * 
	 * @param adminLog
	 * @return - String
	 */
	private static String convertLogToCSV(AdminLogVO adminLog)
	{
		StringBuilder csv = new StringBuilder();
		// A null value is written as an empty field.
		csv.append(StringUtilities.qualifyCSVField(Objects.toString(adminLog.getId(), "")));
		csv.append(',');
		// The action code and admin user are passed directly, without the null-to-empty default
		// used for the other fields.
		csv.append(StringUtilities.qualifyCSVField(adminLog.getAction().getCode()));
		csv.append(',');
		csv.append(StringUtilities.qualifyCSVField(Objects.toString(adminLog.getComponentType().getCode(), "")));
		csv.append(',');
		csv.append(StringUtilities.qualifyCSVField(Objects.toString(adminLog.getComponentId(), "")));
		csv.append(',');
		csv.append(StringUtilities.qualifyCSVField(Objects.toString(adminLog.getName(), "")));
		csv.append(',');
		csv.append(StringUtilities.qualifyCSVField(Objects.toString(adminLog.getAdminUserId(), "")));
		csv.append(',');
		csv.append(StringUtilities.qualifyCSVField(adminLog.getAdminUser()));
		csv.append(',');
		csv.append(StringUtilities.qualifyCSVField(Objects.toString(adminLog.getCreatedOn(), "")));
		return csv.toString();
	}
	/**
	 * This method converts an audit entry detail to a comma delimited string value
	 * 
	 * @param adminLog
	 * @return - String
	 */
	private static String convertDetailLogToCSV(AdminLogDetailVO adminLog)
	{
		StringBuilder csv = new StringBuilder();
		csv.append(StringUtilities.qualifyCSVField(Objects.toString(adminLog.getEventId(), "")));
		csv.append(',');
		// The label and remark are passed directly, without a null-to-empty default.
		csv.append(StringUtilities.qualifyCSVField(adminLog.getLabel()));
		csv.append(',');
		csv.append(StringUtilities.qualifyCSVField(Objects.toString(adminLog.getPreviousValue(), "")));
		csv.append(',');
		csv.append(StringUtilities.qualifyCSVField(Objects.toString(adminLog.getValue(), "")));
		csv.append(',');
		csv.append(StringUtilities.qualifyCSVField(adminLog.getRemark()));
		return csv.toString();
	}
	protected static void compareVersions()
	{
	}
	/**
	 * This method is used when there is a login/logout event. It provides a nice wrapper for the logging functionality to avoid
	 * complexity to the core product.
	 * 
	 * @param userSession
	 * @param actionType
	 * @param remark
	 * @throws AdminLogException
	 */
	protected static void logLoginEvent(UserSession userSession, AdminActionType actionType, String remark) throws AdminLogException
	{
		Connection con = null;
		try
		{
			// The worker writes through this connection, and the entry becomes visible only on the
			// commit below.
			con = RDBMSDataSource.getConnection(false);
			AdminLoginLogWorker worker = new AdminLoginLogWorker(actionType, userSession, remark);
			worker.logEvent(con, userSession.getLocale());
			con.commit();
		}
		catch(DAOException | SQLException e)
		{
			RDBMSDataSource.rollback(con);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}
	/**
	 * This method is used when there is an console management command event(administrative action). It provides a nice wrapper for
	 * the logging functionality to avoid complexity to the core product.
	 * 
	 * @param worker
	 * @param locale
	 * @throws DAOException
	 */
	public static void logGACMDEvent(AdminLogCommandWorker worker, Locale locale) throws DAOException
	{
		Connection con = null;
		try
		{
			con = RDBMSDataSource.getConnection(false);
			// The master and detail rows are committed together, so a failure leaves no partial
			// entry. Syslog output happens inside logCommandEvent, before the commit, and is not
			// withdrawn if the commit fails.
			worker.logCommandEvent(con, locale);
			con.commit();
		}
		catch(DAOException | SQLException e)
		{
			RDBMSDataSource.rollback(con);
			throw new AdminLogException(e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(con);
		}
	}
}
