/*
 * Records, searches, purges and archives job file transfer audit events, and reads recent file
 * activity from the global log index. Incoming events are checked against the filters held by
 * JobFileAuditExclusions, then have their names and paths shortened, then are inserted through
 * JobFileAuditDAO. A search counts matching rows first, adjusts the requested offset from that
 * count, and fetches a page only when the count is positive. Archiving streams every row older
 * than a cut-off into a dated CSV file under the configured logs directory, under a header whose
 * column order matches the row serializer.
 */
package com.evtenia.ga.core.logs;

import com.evtenia.commons.Filter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.auditlog.GlobalIndexSearchRequest;
import com.evtenia.ga.data.db.auditlog.GlobalLogDAO;
import com.evtenia.ga.data.db.auditlog.GlobalLogField;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.JobFileAuditDAO;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexEvent;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.auditlogs.JobFileAuditLogSearchRequest;
import com.evtenia.ga.ui.admin.auditlogs.JobFileAuditLogSearchResults;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobFileAuditController {

    private static final Logger LOGGER = LoggerFactory.getLogger(JobFileAuditController.class);

    protected static void logEvent(UserSession session, JobFileEventVO item) throws DAOException {
        // The exclusion check runs before sanitizeFileEvent, so filters match against the full,
        // unshortened source and destination paths, and excluded events never reach the database.
        if(isFileAuditEventExcluded(item)) return;

        sanitizeFileEvent(item);

        try(Connection conn = RDBMSDataSource.getConnection()){
            JobFileAuditDAO.insertEvent(conn, item);
        } catch(SQLException e) {
            throw new DAOException(e);
        }
    }

    /**
     * Returns true when any filter accepts either the source or the destination path, and false
     * when the filter list is null. For example, with two patterns configured, an event whose
     * destination matches the second pattern is excluded even if its source matches neither.
     */
    private static boolean isFileAuditEventExcluded(JobFileEventVO item){
        final List<Filter> filters = JobFileAuditExclusions.getInstance().getExclusionFilters();
        if(filters == null) return false;

        final String destinationPath = item.getDestinationFilePath(),
                sourcePath = item.getSourceFilePath();

        // Null paths are skipped rather than passed to Filter.accept, so an event with only one
        // path set is judged on that path alone.
        for(Filter filter : filters){
            if(sourcePath != null && filter.accept(sourcePath)) return true;
            if(destinationPath != null && filter.accept(destinationPath)) return true;
        }

        return false;
    }

    /**
     * With zero matches the result carries a total of 0 and no event list is set, because the page
     * query is skipped.
     */
    protected static JobFileAuditLogSearchResults search(JobFileAuditLogSearchRequest searchRequest) throws DAOException {
        Connection conn = null;
        JobFileAuditLogSearchResults result = new JobFileAuditLogSearchResults();
        int totalRecords = 0;

        try {
            conn = RDBMSDataSource.getConnection();

            // Get total number of records
            totalRecords = JobFileAuditDAO.searchCount(conn, searchRequest.getFilters(), searchRequest.getDomains());

            // Determine proper offset
            int offset = LazyDataUtilities.determineProperOffset(totalRecords, searchRequest.getItemsPerPage(), searchRequest.getOffset());
            // The derived offset is written back into the request, so the page query below and the
            // caller both see the adjusted value rather than the one originally asked for.
            searchRequest.setOffset(offset);

            // Prepare and return result object
            result.setTotalRecords(totalRecords);
            // Find job file audit records if more than zero records are returned
            if (totalRecords > 0) {
                List<JobFileEventVO> returnJobFileEvents = JobFileAuditDAO.search(conn, searchRequest.getFilters(), searchRequest.getDomains(), searchRequest.getOffset(), searchRequest.getItemsPerPage(),
                        searchRequest.getSortColumn(), searchRequest.getSortOrder());
                result.setJobFileEvents(returnJobFileEvents);
            }
        } catch (DAOException e) {
            // A DAOException passes through unchanged so it is not wrapped twice; any other
            // exception is wrapped in a new DAOException below.
            throw e;
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            // Runs on success and failure alike, so the connection is released even when counting
            // or paging throws.
            RDBMSDataSource.closeConnection(conn);
        }

        return result;
    }

    /**
     * Loads one event by ID; exceptions from the DAO propagate unchanged, and the connection is
     * closed in finally either way.
     */
    protected static JobFileEventVO getDetails(UserSession session, long eventID) throws DAOException {
        Connection conn = null;

        try {
            conn = RDBMSDataSource.getConnection();
            return JobFileAuditDAO.getDetails(conn, eventID);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    protected static int purgeFileAudits(UserSession session, Timestamp beforeDate) throws DAOException {
        int rowsDeleted = 0;

        Connection conn = null;

        try {
            conn = RDBMSDataSource.getConnection();

            rowsDeleted = JobFileAuditDAO.purgeFileAudits(conn, beforeDate);
        } catch (Exception e) {
            // failures are ignored; zero rows are reported as deleted
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }

        return rowsDeleted;
    }

    /**
     * <p>
     * Archive job files to CSV based on cutOffDate
     * </p>
     *
     * @param session
     * @param cutOffDate
     * @return the created file, or null if no records were found
     * @throws DAOException
     * @throws IOException
     * @throws SQLException
     */
    protected static File archiveJobFiles(UserSession session, Timestamp cutOffDate) throws DAOException, IOException, SQLException {
        ResultSetContext jobFileQueryResultSetContext = new ResultSetContext();
        Writer writer = null;

        try {
            Connection connection = RDBMSDataSource.getConnection();
            jobFileQueryResultSetContext.setConnection(connection);

            // The context built above is replaced by the one the DAO returns, and it is this
            // returned context that the finally block closes.
            jobFileQueryResultSetContext = JobFileAuditDAO.getAuditLogsBeforeDate(connection, cutOffDate);

            ResultSet jobFileRS = jobFileQueryResultSetContext.getRs();

            // The first next() both tests for rows and moves the cursor onto the first one; when
            // the query is empty, no directory or file is created and null is returned.
            if (jobFileRS.next()) {  // records found

                final File logFile = getAuditLogFile();
                // Creates the year and month folders if absent, since FileWriter throws an
                // IOException when the parent directory does not exist.
                logFile.getParentFile().mkdirs();
                writer = new BufferedWriter(new FileWriter(logFile));

                final String[] columnHeadings = getColumnHeadings();

                final int columnHeadingsLength = columnHeadings.length;
                // Separators go between headings and a newline after the last, so 24 headings give
                // 23 commas and one line break.
                for (int i = 0; i < columnHeadingsLength; i++) {
                    writer.write(columnHeadings[i]);
                    if (i < columnHeadingsLength - 1) {
                        writer.write(",");
                    } else {
                        writer.write("\n");
                    }
                }

                // A do-while is needed because the cursor already sits on the first row from the
                // earlier next(); a plain while loop would skip that row.
                do {
                    JobFileEventVO event = JobFileAuditDAO.currentRowToEventVO(jobFileRS);
                    final String oneLine = convertJobFileLogToCSV(event);

                    writer.write(oneLine);
                    writer.write('\n');
                    // Flushing after every row pushes each line to the file as it is written, not
                    // only when the buffer fills or the writer closes.
                    writer.flush();
                } while (jobFileRS.next());
                return logFile;
            }

            return null;
        } finally {
            // The writer is null when no rows were found, so only an opened file is closed; an
            // IOException from close is ignored so it cannot replace an exception already thrown
            // in the try block.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // dont care
                }
            }

            jobFileQueryResultSetContext.close();
        }
    }

    /**
     * The 24 names must stay in the same order as the fields written by convertJobFileLogToCSV,
     * since nothing else ties a heading to its value.
     */
    private static String[] getColumnHeadings() {
        String headings = "event_id, domain, event_type, transfer_direction, start_time, time_taken, job_id, task_name, status, source_file_name, source_file_path, source_file_size, source_server_host, source_server_user, source_resource_name, source_protocol, destination_file_name, destination_file_path, destination_file_size, destination_server_host, destination_server_user, destination_resource_name, destination_protocol, admin_user";
        return StringUtilities.csvToStringArray(headings);
    }

    /**
     * Builds Jobs/<yyyy>/<MM>/<yyyyMMdd>.csv under the logs directory from LogManagerSettings,
     * using the current date, so archives from one month share a folder. When that day's file
     * already exists, the file returned by FileUtilities.autoRename is used instead of it.
     */
    private static File getAuditLogFile() {
        File logsDir = LogManagerSettings.getInstance().getLogsDirectory();
        final String JOBS_DIR = "Jobs";

        final Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy"),
                monthSdf = new SimpleDateFormat("MM"),
                daySdf = new SimpleDateFormat("yyyyMMdd");
        final File auditDir = new File(logsDir, JOBS_DIR + File.separator + yearSdf.format(currentDate) + File.separator + monthSdf.format(currentDate)),
                auditFile = new File(auditDir, daySdf.format(currentDate) + ".csv");
        if(auditFile.exists()) {
            return FileUtilities.autoRename(auditFile);
        }

        return auditFile;
    }

    /**
     * Emits 24 fields in heading order, each passed through StringUtilities.qualifyCSVField and
     * joined by commas, with no trailing newline. Fields passed through String.valueOf turn a null
     * object into the text "null", while the domain must be non-null because its name is read
     * directly.
     */
    private static String convertJobFileLogToCSV(JobFileEventVO fileAuditVO) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtilities.qualifyCSVField(String.valueOf(fileAuditVO.getEventId())));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getDomain().getName()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(String.valueOf(fileAuditVO.getEventType())));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getTransferDirection()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(String.valueOf(fileAuditVO.getStartTime())));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(String.valueOf(fileAuditVO.getTimeTaken())));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(String.valueOf(fileAuditVO.getJobId())));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(String.valueOf(fileAuditVO.getTaskInfo())));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getStatus()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getSourceFileName()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getSourceFilePath()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(String.valueOf(fileAuditVO.getSourceFileSize())));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getSourceServerHost()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getSourceServerUser()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getSourceResourceName()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(String.valueOf(fileAuditVO.getSourceProtocol())));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getDestinationFileName()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getDestinationFilePath()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(String.valueOf(fileAuditVO.getDestinationFileSize())));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getDestinationServerHost()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getDestinationServerUser()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getDestinationResourceName()));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(String.valueOf(fileAuditVO.getDestinationProtocol())));
        sb.append(',');
        sb.append(StringUtilities.qualifyCSVField(fileAuditVO.getAdminUser()));
        return sb.toString();
    }

    /**
     * Builds a global index search limited to 21 file-related events plus the given modules,
     * severities and domains, sorted on start time, with maxRecords as the page size. Returns null
     * when the search throws, so callers must treat null apart from an empty list.
     */
    protected static List<GlobalLogIndexVO> getRecentFileActivity(final List<GlobalIndexModule> modules, final List<GlobalIndexSeverity> severities, final int maxRecords, final List<DomainVO> domains) {
        GlobalIndexSearchRequest request = new GlobalIndexSearchRequest();

        // Modules and severities
        request.setModules(modules);
        request.setSeverities(severities);

        // Events
        List<GlobalIndexEvent> events = new ArrayList<>();
        events.add(GlobalIndexEvent.ADD_ATTACHMENT);
        events.add(GlobalIndexEvent.DELETE);
        events.add(GlobalIndexEvent.DELETE_ATTACHMENT);
        events.add(GlobalIndexEvent.DOWNLOAD);
        events.add(GlobalIndexEvent.DOWNLOAD_ATTACHMENT);
        events.add(GlobalIndexEvent.UPLOAD);
        events.add(GlobalIndexEvent.PULL);
        events.add(GlobalIndexEvent.PUSH);
        events.add(GlobalIndexEvent.RENAME);
        events.add(GlobalIndexEvent.SHARE);
        events.add(GlobalIndexEvent.UPLOAD_FORM_FILE);
        events.add(GlobalIndexEvent.DOWNLOAD_FORM_FILE);
        events.add(GlobalIndexEvent.DELETE_FORM_FILE);
        events.add(GlobalIndexEvent.DELETEFILE);
        events.add(GlobalIndexEvent.READFILE);
        events.add(GlobalIndexEvent.WRITEFILE);
        events.add(GlobalIndexEvent.READWRITEFILE);
        events.add(GlobalIndexEvent.RENAMEFILE);
        events.add(GlobalIndexEvent.TRANSFERFILE);
        events.add(GlobalIndexEvent.SEND);
        events.add(GlobalIndexEvent.RECEIVE);
        request.setEvents(events);

        // Sort by start time
        request.setSortField(GlobalLogField.STARTTIME, true);

        // Number of records
        request.setPageSize(maxRecords);

        // Domain Restriction
        request.setDomains(domains);

        try {
            List<GlobalLogIndexVO> indexRecords = GlobalLogDAO.searchIndex(request).getIndexRecords();

            return indexRecords;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rewrites the event's four name and path fields in place through StringUtilities.shorten,
     * with the pair 128 and 64 for file names and 256 and 128 for paths, so the caller's object
     * keeps the shortened values.
     */
    private static void sanitizeFileEvent(JobFileEventVO event){
        event.setSourceFileName(StringUtilities.shorten(event.getSourceFileName(),
                128, 64));

        event.setSourceFilePath(StringUtilities.shorten(event.getSourceFilePath(), 256, 128));

        event.setDestinationFileName(StringUtilities.shorten(
                event.getDestinationFileName(), 128, 64));

        event.setDestinationFilePath(StringUtilities.shorten(event.getDestinationFilePath(), 256, 128));
    }
}
