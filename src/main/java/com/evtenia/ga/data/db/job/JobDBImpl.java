/*
 * Reads and writes rows of the dpa_job table, where each row records one job run: inserting a run,
 * loading it back, paged searches and counts, completed-run statistics, resolution, notes and
 * status updates, index-flag upkeep and age-based purging. Every method takes a Connection from
 * the caller and never closes it. Each method that prepares a statement binds parameters with a
 * running counter in the same order the SQL text was built, and closes the statement in a finally
 * block. Full-job queries select the same 34 columns, which currentRowToJobVO maps to a JobVO by
 * position. Database errors surface as DAOException.
 */
package com.evtenia.ga.data.db.job;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.dpa.dao.rdbms.JobSortColumns;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.JobStats;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JobDBImpl {
   private static final String TABLE = "dpa_job";
   /**
    * Holds the 34-column order that currentRowToJobVO reads by position. The full-row queries
    * below repeat this list inline, so adding, removing or reordering a column has to be done in
    * each of those strings and in currentRowToJobVO together, or fields will be read from the
    * wrong column.
    */
   private static final String SELECT_CLAUSE = "select job_id, proj_id, proj_name, proj_folder, run_mode, job_queue_name, run_user, queue_priority, run_priority, submit_time, start_time, end_time, time_taken, job_log, status, remarks, system_name, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, resolved, resolved_on, resolved_by, job_notes, exception_count, domain_id, agent_id, agent_group_id, execution_id, agent_name, agent_group_name, checksum";

   /**
    * Loads one job by the id of the given JobVO and returns a new JobVO built from the row. The
    * passed object is only used for its id and is not filled in.
    */
   protected static JobVO getDetails(Connection conn, JobVO job) throws DAOException {
      PreparedStatement stmt = null;

      try {
         stmt = conn.prepareStatement("select job_id, proj_id, proj_name, proj_folder, run_mode, job_queue_name, run_user, queue_priority, run_priority, submit_time, start_time, end_time, time_taken, job_log, status, remarks, system_name, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, resolved, resolved_on, resolved_by, job_notes, exception_count, domain_id, agent_id, agent_group_id, execution_id, agent_name, agent_group_name, checksum from dpa_job where job_id=?");
         int count = 0;
         ++count;
         stmt.setLong(count, job.getId());
         ResultSet rset = stmt.executeQuery();
         if (rset.next()) {
            JobVO result = currentRowToJobVO(rset);
            return result;
         }

         // Reached only when no row has that job_id, so a missing job is an exception here rather
         // than a null return.
         throw new NoDataFoundException();
      } catch (DAOException e) {
         throw e;
      } catch (SQLException e) {
         throw new DAOException(e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Writes one new row from the job, including its id, so the id must already be assigned and
    * unique. Besides the insert, it changes the passed job: the run user becomes lower case and
    * the remarks may be shortened. This keeps the object equal to what was stored.
    */
   protected static void insert(Connection conn, JobVO job) throws DAOException {
      PreparedStatement stmt = null;

      try {
         // Lists 31 columns with 31 placeholders. resolved_on, resolved_by and job_notes are left
         // out; updateResolution and updateJobNotes write them later. The seventh placeholder,
         // run_user, is wrapped in lower() so stored users are always lower case.
         stmt = conn.prepareStatement("insert into dpa_job(job_id, proj_id, proj_name, proj_folder, run_mode, job_queue_name, run_user, queue_priority, run_priority, submit_time, start_time, end_time, time_taken, job_log, status, remarks, system_name, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, resolved, exception_count, domain_id, agent_id, agent_group_id, execution_id, agent_name, agent_group_name, checksum) values(?, ?, ?, ?, ?, ?, lower(?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?,?)");
         int placeholder=0;
         stmt.setLong(++placeholder, job.getId());
         stmt.setInt(++placeholder, job.getProjectId());
         stmt.setString(++placeholder, job.getProjectName());
         stmt.setString(++placeholder, job.getProjectFolder());
         stmt.setString(++placeholder, String.valueOf(job.getRunMode().getCode()));
         stmt.setString(++placeholder, job.getJobQueueName());
         stmt.setString(++placeholder, job.getRunUser());
         // The statement already lowers the value in SQL. This line lowers the object's copy to
         // match. A null run user fails here, and the catch below turns that into a DAOException.
         job.setRunUser(job.getRunUser().toLowerCase());
         stmt.setInt(++placeholder, job.getQueuePriority());
         stmt.setInt(++placeholder, job.getRunPriority());
         stmt.setTimestamp(++placeholder, job.getSubmitTime());
         stmt.setTimestamp(++placeholder, job.getStartTime());
         stmt.setTimestamp(++placeholder, job.getEndTime());
         stmt.setLong(++placeholder, job.getTimeTaken());
         // An empty log location is stored as a space. currentRowToJobVO and
         // getPurgeableJobLogLocations turn the space back into an empty string when reading.
         stmt.setString(++placeholder, RDBMSUtilities.getEmptyStringAsSpace(job.getLogLocation()));
         stmt.setString(++placeholder, job.getStatus());
         String remarks = job.getRemarks();
         // Caps remarks at 512 characters. For example, 600 characters become the first 509 plus
         // "...", which is 512 in total. Remarks of 512 characters or fewer, and null remarks, are
         // stored unchanged.
         if (remarks != null && remarks.length() > 512) {
            remarks = remarks.substring(0, 509) + "...";
         }

         job.setRemarks(remarks);
         stmt.setString(++placeholder, remarks);
         stmt.setString(++placeholder, job.getSystemName());
         stmt.setString(++placeholder, RDBMSUtilities.getEmptyStringAsSpace(job.getJobName()));
         stmt.setString(++placeholder, job.getSubmitSource().getCode());
         stmt.setInt(++placeholder, job.getSubmitSourceId());
         stmt.setInt(++placeholder, job.getSubmitSourceAltId());
         stmt.setString(++placeholder, job.getSubmitSourceName());
         // The initial resolved flag is not taken from the job. It is derived from the job's
         // status by ResolvedStatus.
         stmt.setString(++placeholder, ResolvedStatus.getDefaultResolvedBasedOnStatus(job.getStatus()).getCode());
         stmt.setInt(++placeholder, job.getExceptionCount());
         stmt.setInt(++placeholder, job.getDomain().getId());
         stmt.setInt(++placeholder, job.getAgentId());
         stmt.setInt(++placeholder, job.getAgentGroupId());
         stmt.setLong(++placeholder, job.getExecutionId());
         stmt.setString(++placeholder, job.getAgentName());
         stmt.setString(++placeholder, job.getAgentGroupName());
         // The checksum is computed from the job at insert time and stored. currentRowToJobVO
         // reads it back as a plain string.
         stmt.setString(++placeholder, job.generateChecksum());
         stmt.executeUpdate();
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }

   }

   /**
    * Returns one page of jobs for a project, filtered, sorted and limited by start and size. The
    * database does the paging through the query that buildPaginatedQuery builds. countByProjectId
    * gives the matching total for the same filters.
    */
   protected static List<JobVO> searchByProjectId(Connection conn, int projectId, List<BaseFilter> filters,
                                                  String sortBy, SortOrder sortOrder, int start, int size) throws DAOException {
      PreparedStatement stmt = null;
      List<JobVO> jobs = new ArrayList(size);

      try {
         // sortBy and the sort order code are pasted into the SQL text, not bound. They are
         // checked against JobSortColumns first, and a rejected value stops the method before any
         // query runs.
         RDBMSUtilities.validateOrderBy(JobSortColumns.getInstance(), sortBy, sortOrder.getCode());
         // getFiltersClause gets true here because its clause follows an existing where condition.
         // The search methods that have no preceding condition pass false.
         String query = RDBMSUtilities.buildPaginatedQuery("select job_id, proj_id, proj_name, proj_folder, run_mode, job_queue_name, run_user, queue_priority, run_priority, submit_time, start_time, end_time, time_taken, job_log, status, remarks, system_name, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, resolved, resolved_on, resolved_by, job_notes, exception_count, domain_id, agent_id, agent_group_id, execution_id, agent_name, agent_group_name, checksum", " from dpa_job", " where proj_id = ? " + RDBMSUtilities.getFiltersClause(conn, true, filters), " order by " + sortBy + " " + sortOrder.getCode(), start, size);
         stmt = conn.prepareStatement(query);
         int count = 0;
         ++count;
         stmt.setInt(count, projectId);
         // The project id takes placeholder 1, so filter parameters are bound starting after it,
         // in the order getFiltersClause emitted them.
         RDBMSUtilities.setFilterParameters(count, stmt, filters);
         ResultSet rset = stmt.executeQuery();

         while(rset.next()) {
            jobs.add(currentRowToJobVO(rset));
         }

         return jobs;
      } catch (DAOException e) {
         throw e;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Counts the project's jobs under the same where text as searchByProjectId, so the count and
    * the pages agree.
    */
   protected static int countByProjectId(Connection conn, int projectId, List<BaseFilter> filters) throws DAOException {
      PreparedStatement stmt = null;

      try {

         try {
            String query = " select count(*) from dpa_job" + " where proj_id = ? ";
            stmt = conn.prepareStatement(query + RDBMSUtilities.getFiltersClause(conn, true, filters));
            int count = 0;
            ++count;
            stmt.setInt(count, projectId);
            RDBMSUtilities.setFilterParameters(count, stmt, filters);
            ResultSet rset = stmt.executeQuery();
            int total = 0;
            // The total stays 0 if the driver returns no row.
            if (rset.next()) {
               total = rset.getInt(1);
            }

            return total;
         } catch (Throwable e) {
            throw new DAOException(e.getMessage(), e);
         }
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Returns lightweight jobs for one project within a start-time window. Only the project id and
    * start time are set, ordered from earliest start. This suits callers that only need run times.
    */
   protected static List<JobVO> getDetailsByProjectId(Connection connection, int projectId, Timestamp start,
                                                      Timestamp end, String user, String[] status) throws DAOException {
      PreparedStatement stmt = null;
      List<JobVO> jobs = new ArrayList();

      try {
         // The window is half-open. With start at midnight and end at the next midnight, a job
         // started exactly at the second midnight is excluded.
         String sql = "select proj_id, start_time from dpa_job where start_time>=? and start_time<? and proj_id=?";
         int count;
         // The status filter is added only for fewer than four statuses; four or more means no
         // status filter. For example, {"S","F"} appends " and status in(?, ?)" and binds those
         // codes as parameters 4 and 5.
         if (status.length < 4) {
            sql = sql + " and status in(";

            for (count = 0; count < status.length; ++count) {
               sql = sql + "?";
               if (count < status.length - 1) {
                  sql = sql + ", ";
               }
            }

            sql = sql + ")";
         }

         // A null or empty user adds no filter. The user is compared lower-cased, matching how
         // insert stores run_user.
         if (!StringUtilities.isEmpty(user)) {
            sql = sql + " and run_user=lower(?)";
         }

         stmt = connection.prepareStatement(sql + " order by start_time asc");
         count = 0;
         ++count;
         stmt.setTimestamp(count, start);
         ++count;
         stmt.setTimestamp(count, end);
         ++count;
         stmt.setInt(count, projectId);
         // These checks repeat the ones used to build the SQL. The bind order must stay identical:
         // timestamps, project, statuses, then user. In the two-status example, the user lands on
         // parameter 6.
         if (status.length < 4) {
            for (int i = 0; i < status.length; ++i) {
               ++count;
               stmt.setString(count, status[i]);
            }
         }
         if (!StringUtilities.isEmpty(user)) {
            ++count;
            stmt.setString(count, user);
         }

         ResultSet rset = stmt.executeQuery();

         while (rset.next()) {
            JobVO job = new JobVO();
            job.setProjectId(rset.getInt(1));
            job.setStartTime(rset.getTimestamp(2));
            jobs.add(job);
         }

         return jobs;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Picks the paging strategy from a system property. When paginated queries are bypassed, all
    * matching rows are fetched and the page is taken in Java. Otherwise the database returns only
    * the page. Both build the same where clause as searchCount.
    */
   protected static List<JobVO> search(Connection conn, List<BaseFilter> filters, List<DomainVO> domain, int start, int limit, String sortColumn, SortOrder order, int agentId, int agentGroupId) throws DAOException {
      if (SystemProperty.BYPASS_PAGINATED_QUERIES.isTrue()) {
         return getNonPaginatedJobLogs(conn, filters, domain, start, limit, sortColumn, order, agentId, agentGroupId);
      } else {
         return getPaginatedJobLogs(conn, filters, domain, start, limit, sortColumn, order, agentId, agentGroupId);
      }
   }

   /**
    * Counts jobs matching the filters, domains and agent or agent-group selection, using the same
    * conditions as the two job-log search methods.
    */
   protected static int searchCount(Connection conn, List<BaseFilter> filters, List<DomainVO> domain, int agentId, int agentGroupId) throws DAOException {
      PreparedStatement stmt = null;

      try {
         String query = "select count(*) from dpa_job " + RDBMSUtilities.getFiltersClause(conn, false, filters);
         // The domain helper gets the text built so far, so it can continue the existing
         // condition. Its parameters are bound right after the filter parameters.
         query += RDBMSUtilities.getDomainWhereClause(domain, query, true);
         // The agent selection depends on both ids. agentId 5 with agentGroupId -1 adds only the
         // agent clause: jobs run on agent 5, or submitted by the agent monitor with
         // submit_src_alt_id 5. agentId -1 with agentGroupId 3 adds only agent_group_id=3. Both -1
         // adds neither, and 5 with 3 also adds neither. Both 0 adds both clauses.
         if (agentId > -1 && agentGroupId <= 0) {
            query = query + " and (agent_id=? or (submit_src_alt_id=? and submit_src=?))";
         }

         if (agentGroupId > -1 && agentId <= 0) {
            query = query + " and agent_group_id=?";
         }

         stmt = conn.prepareStatement(query);
         int count = 0;
         // Parameters are bound in the same order the clauses were appended: filters, domains,
         // then the agent or group values. Each helper returns the last index it used.
         count = RDBMSUtilities.setFilterParameters(count, stmt, filters);
         count = RDBMSUtilities.addDomainParameters(count, stmt, domain);
         if (agentId > -1 && agentGroupId <= 0) {
            ++count;
            stmt.setInt(count, agentId);
            ++count;
            stmt.setInt(count, agentId);
            ++count;
            stmt.setString(count, SubmitSourceType.AGENTMONITOR.getCode());
         }

         if (agentGroupId > -1 && agentId <= 0) {
            ++count;
            stmt.setInt(count, agentGroupId);
         }

         ResultSet rset = stmt.executeQuery();
         if (rset.next()) {
            int total = rset.getInt(1);
            return total;
         }

         // Because the catch below wraps every Throwable, a missing count row reaches the caller
         // as a DAOException.
         throw new NoDataFoundException("Nothing to count.");
      } catch (Throwable e) {
         throw new DAOException(e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Counts all jobs whose start time falls in [start, end), with no domain, user or agent
    * restriction. It returns 0 when no row comes back.
    */
   protected static int getJobCount(Connection conn, Timestamp start, Timestamp end) throws DAOException {
      PreparedStatement stmt = null;

      try {
         int nbJobs;
         try {
            stmt = conn.prepareStatement("select count(*) from dpa_job where start_time >= ? and start_time < ?");
            stmt.setTimestamp(1, start);
            stmt.setTimestamp(2, end);
            nbJobs = 0;
            ResultSet rset = stmt.executeQuery();
            if (rset.next()) {
               nbJobs = rset.getInt(1);
            }

            return nbJobs;
         } catch (SQLException e) {
            throw new DAOException(e);
         }
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Tallies successful, cancelled and failed runs started in [start, end), optionally for one
    * user. Only rows with agent_id and agent_group_id both 0 are counted, because both are bound
    * as 0 below.
    */
   protected static JobStats getCompletedJobStats(Connection conn, Timestamp start, Timestamp end, String user, List<DomainVO> domains) throws DAOException {
      JobStats jobStats = new JobStats();
      // The domain clause comes right after the time range, so its parameters must be bound before
      // the user parameter.
      String sql = "select status, count(job_id) from dpa_job where start_time >= ? and start_time < ?" + RDBMSUtilities.getDomainWhereClause(domains, true, true);
      // Only a null user skips the user filter. An empty string still adds the run_user condition.
      if (user != null) {
         sql = sql + " and run_user=lower(?)";
      }

      sql = sql + " and agent_id = ? and agent_group_id = ?";
      sql = sql + " group by status";
      PreparedStatement stmt = null;

      try {
         stmt = conn.prepareStatement(sql);
         int count = 0;
         ++count;
         stmt.setTimestamp(count, start);
         ++count;
         stmt.setTimestamp(count, end);

         // The domain parameters pick up after the two timestamps, at index 3.
         count = RDBMSUtilities.addDomainParameters(count, stmt, domains);
         if (user != null) {
            ++count;
            stmt.setString(count, user);
         }

         ++count;
         stmt.setInt(count, 0);

         ++count;
         stmt.setInt(count, 0);

         // Each counter stays 0 when its status has no group in the result.
         int sc = 0;
         int cc = 0;
         int fc = 0;
         ResultSet rset = stmt.executeQuery();

         while(rset.next()) {
            // Only the first character of the status is used. C, F and S map to cancelled, failed
            // and successful. Any other code, such as a job still running, is not counted. A
            // status with no rows keeps a count of 0.
            char status = rset.getString(1).charAt(0);
            int status_count = rset.getInt(2);
            switch (status) {
               case 'C':
                  cc = status_count;
                  continue;
               case 'F':
                  fc = status_count;
                  continue;
               case 'S':
                  sc = status_count;
                  continue;
            }
         }

         // All three counts are set even when the query matched nothing, giving a JobStats of
         // zeros.
         jobStats.setSuccessful(sc);
         jobStats.setCancelled(cc);
         jobStats.setFailed(fc);
         return jobStats;
      } catch (Throwable e) {
         throw new DAOException(e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Maps the id of each job started before the cutoff to its log location, with a stored space
    * read back as an empty string. This must be read before purgeJobs runs with the same cutoff,
    * since the rows, and their log paths, are gone after the delete.
    */
   protected static Map<Long, String> getPurgeableJobLogLocations(Connection conn, Timestamp cutoff) throws DAOException {
      Map<Long, String> locations = new HashMap(10);
      PreparedStatement stmt = null;

      try {
         stmt = conn.prepareStatement("select job_id, job_log from dpa_job where start_time < ?");
         int count = 0;
         ++count;
         stmt.setTimestamp(count, cutoff);
         ResultSet rset = stmt.executeQuery();

         while(rset.next()) {
            count = 0;
            ++count;
            long jobId = rset.getLong(count);
            ++count;
            String logLoc = RDBMSUtilities.getSpaceAsEmptyString(rset.getString(count));
            locations.put(jobId, logLoc);
         }

         return locations;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Deletes every job row started before the cutoff and returns how many rows were removed. Rows
    * with a null start_time do not match the comparison and are kept.
    */
   protected static int purgeJobs(Connection conn, Timestamp cutoff) throws DAOException {
      PreparedStatement stmt = null;
      int count = 0;

      try {
         stmt = conn.prepareStatement("delete from dpa_job where start_time < ?");
         stmt.setTimestamp(1, cutoff);
         count = stmt.executeUpdate();
         return count;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Sets the resolved flag, who resolved it and the notes for one job. It returns the number of
    * rows changed, which is 0 when the job id does not exist.
    */
   protected static int updateResolution(Connection conn, long jobId, String user, ResolvedStatus status, String notes) throws DAOException {
      PreparedStatement stmt = null;

      try {
         // The timestamp is chosen as SQL text, not a bound value. RESOLVED stamps the database's
         // current time; any other status clears resolved_on to null.
         String seconds = "null";
         if (status == ResolvedStatus.RESOLVED) {
            seconds = "current_timestamp";
         }

         // Only one of the two fixed keywords is pasted in, so there are still exactly four
         // placeholders to bind.
         stmt = conn.prepareStatement("update dpa_job set resolved=?, resolved_by=?, resolved_on = " + seconds + ", job_notes=? where job_id=?");
         int count = 0;
         ++count;
         stmt.setString(count, status.getCode());
         ++count;
         stmt.setString(count, user);
         ++count;
         stmt.setString(count, notes);
         ++count;
         stmt.setLong(count, jobId);
         int updated = stmt.executeUpdate();
         return updated;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Replaces the notes of one job and returns the number of rows changed, 0 for an unknown id.
    */
   protected static int updateJobNotes(Connection conn, long jobId, String notes) throws DAOException {
      PreparedStatement stmt = null;

      try {
         stmt = conn.prepareStatement("update dpa_job set job_notes=? where job_id=?");
         int count = 0;
         ++count;
         stmt.setString(count, notes);
         ++count;
         stmt.setLong(count, jobId);
         int updated = stmt.executeUpdate();
         return updated;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Builds a JobVO from the current row by reading columns 1 through 34 in the order of the
    * full-row select list. It does not move the cursor, so callers must call next() first.
    */
   protected static JobVO currentRowToJobVO(ResultSet rset) throws DAOException {
      try {
         JobVO job = new JobVO();
         int count = 0;
         ++count;
         job.setId(rset.getLong(count));
         ++count;
         job.setProjectId(rset.getInt(count));
         ++count;
         job.setProjectName(rset.getString(count));
         ++count;
         job.setProjectFolder(rset.getString(count));
         ++count;
         // The run mode code is stored as a string and turned back into a JobRunMode here.
         // SubmitSourceType and ResolvedStatus are restored the same way further down.
         job.setRunMode(JobRunMode.parse(rset.getString(count)));
         ++count;
         job.setJobQueueName(rset.getString(count));
         ++count;
         job.setRunUser(rset.getString(count));
         ++count;
         job.setQueuePriority(rset.getInt(count));
         ++count;
         job.setRunPriority(rset.getInt(count));
         ++count;
         job.setSubmitTime(rset.getTimestamp(count));
         ++count;
         job.setStartTime(rset.getTimestamp(count));
         ++count;
         job.setEndTime(rset.getTimestamp(count));
         ++count;
         job.setTimeTaken(rset.getLong(count));
         ++count;
         // Reverses the space-for-empty storage used for the log location in insert; the job name
         // gets the same treatment below.
         job.setLogLocation(RDBMSUtilities.getSpaceAsEmptyString(rset.getString(count)));
         ++count;
         job.setStatus(rset.getString(count));
         ++count;
         job.setRemarks(rset.getString(count));
         ++count;
         job.setSystemName(rset.getString(count));
         ++count;
         job.setJobName(RDBMSUtilities.getSpaceAsEmptyString(rset.getString(count)));
         ++count;
         job.setSubmitSource(SubmitSourceType.parse(rset.getString(count)));
         ++count;
         job.setSubmitSourceId(rset.getInt(count));
         ++count;
         job.setSubmitSourceAltId(rset.getInt(count));
         ++count;
         job.setSubmitSourceName(rset.getString(count));
         ++count;
         job.setResolved(ResolvedStatus.parse(rset.getString(count)));
         ++count;
         job.setResolvedOn(rset.getTimestamp(count));
         ++count;
         job.setResolvedBy(rset.getString(count));
         ++count;
         job.setJobNotes(rset.getString(count));
         ++count;
         job.setExceptionCount(rset.getInt(count));
         ++count;
         // Only the domain id is stored. The DomainVO is looked up through DomainWorker for every
         // row.
         job.setDomain(DomainWorker.getDomain(rset.getInt(count)));
         ++count;
         job.setAgentId(rset.getInt(count));
         ++count;
         job.setAgentGroupId(rset.getInt(count));
         ++count;
         job.setExecutionId(rset.getLong(count));
         ++count;
         job.setAgentName(rset.getString(count));
         ++count;
         job.setAgentGroupName(rset.getString(count));
         ++count;
         job.setChecksum(rset.getString(count));
         return job;
      } catch (SQLException e) {
         throw new DAOException(e.getMessage(), e);
      }
   }

   /**
    * Returns up to limit of the newest jobs, highest job_id first. Results can be narrowed by run
    * user, by a short status list, and by domains. Only rows with agent_id and agent_group_id both
    * 0 are included.
    */
   protected static List<JobVO> getRecentCompletedJobs(Connection conn, int limit, String runUser, String[] statusArray, List<DomainVO> domains) throws DAOException {
      PreparedStatement stmt = null;

      List result;
      try {
         String sql = "select job_id, proj_id, proj_name, proj_folder, run_mode, job_queue_name, run_user, queue_priority, run_priority, submit_time, start_time, end_time, time_taken, job_log, status, remarks, system_name, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, resolved, resolved_on, resolved_by, job_notes, exception_count, domain_id, agent_id, agent_group_id, execution_id, agent_name, agent_group_name, checksum from dpa_job";
         boolean selectByUser = !StringUtilities.isEmpty(runUser);
         // A status list of fewer than three codes filters by status; three or more means no
         // status filter. For example, {"F"} adds " status in(?)".
         boolean selectByStatus = statusArray.length < 3;
         boolean hasAddedWhere = false;
         if (selectByUser) {
            if (!hasAddedWhere) {
               sql = sql + " where";
               hasAddedWhere = true;
            } else {
               sql = sql + " and";
            }

            sql = sql + " run_user = ?";
         }

         if (selectByStatus) {
            if (!hasAddedWhere) {
               sql = sql + " where";
               hasAddedWhere = true;
            } else {
               sql = sql + " and";
            }

            sql = sql + " status in(";

            for (int i = 0; i < statusArray.length; ++i) {
               sql = sql + "?";
               if (i < statusArray.length - 1) {
                  sql = sql + ", ";
               }
            }

            sql = sql + ")";
         }

         // The agent condition is always appended, so a where exists from here on. That is why
         // hasAddedWhere is passed to the domain clause below.
         if (!hasAddedWhere) {
            sql = sql + " where";
            hasAddedWhere = true;
         } else {
            sql = sql + " and";
         }

         sql = sql + " agent_id = ? and agent_group_id = ?";
         sql = sql + RDBMSUtilities.getDomainWhereClause(domains, hasAddedWhere, true);
         stmt = conn.prepareStatement(sql + " order by job_id desc");
         int count = 0;
         if (selectByUser) {
            ++count;
            // The run user is lower-cased to match stored run_user values, which are lower case.
            stmt.setString(count, runUser.toLowerCase());
         }

         if (selectByStatus) {
            int statusCount = statusArray.length;

            for (int i = 0; i < statusCount; ++i) {
               String s = statusArray[i];
               ++count;
               stmt.setString(count, s);
            }
         }

         // Both agent values are fixed at 0. The domain parameters follow them, because the domain
         // clause was appended last.
         ++count;
         stmt.setInt(count, 0);

         ++count;
         stmt.setInt(count, 0);
         count = RDBMSUtilities.addDomainParameters(count, stmt, domains);
         // The query is not limited in SQL. Rows are read until limit jobs are collected. The
         // check runs after adding a row, so a limit of 0 or less still returns the first matching
         // job.
         int currentCount = 0;
         ResultSet rset = stmt.executeQuery();
         List<JobVO> jobList = new ArrayList(limit);

         while(rset.next()) {
            JobVO job = currentRowToJobVO(rset);
            jobList.add(job);
            ++currentCount;
            if (currentCount >= limit) {
               break;
            }
         }

         result = jobList;
      } catch (DAOException e) {
         throw e;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }

      return result;
   }

   /**
    * Returns up to limit of the newest unresolved jobs with one of the given statuses, started no
    * earlier than cutoffStart and ended no later than cutoffEnd. Results can optionally be
    * narrowed to one run user and to domains, and only rows with agent_id and agent_group_id both
    * 0 are included.
    */
   protected static List<JobVO> getUnresolvedJobs(Connection conn, int limit, String runUser, String[] statusCodes, Timestamp cutoffStart, Timestamp cutoffEnd, List<DomainVO> domains) throws DAOException {
      PreparedStatement stmt = null;

      List result;
      try {
         String sql = "select job_id, proj_id, proj_name, proj_folder, run_mode, job_queue_name, run_user, queue_priority, run_priority, submit_time, start_time, end_time, time_taken, job_log, status, remarks, system_name, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, resolved, resolved_on, resolved_by, job_notes, exception_count, domain_id, agent_id, agent_group_id, execution_id, agent_name, agent_group_name, checksum from dpa_job";
         boolean selectByUser = !StringUtilities.isEmpty(runUser);
         boolean hasAddedWhere = false;
         if (selectByUser) {
            if (!hasAddedWhere) {
               sql = sql + " where";
               hasAddedWhere = true;
            } else {
               sql = sql + " and";
            }

            sql = sql + " run_user = ?";
         }

         if (!hasAddedWhere) {
            sql = sql + " where";
            hasAddedWhere = true;
         } else {
            sql = sql + " and";
         }

         // Unlike getRecentCompletedJobs, the status list is always applied, whatever its length.
         sql = sql + " status in(";

         for (int i = 0; i < statusCodes.length; ++i) {
            sql = sql + "?";
            if (i < statusCodes.length - 1) {
               sql = sql + ", ";
            }
         }

         sql = sql + ")";
         sql = sql + " and";
         // This window uses start_time for the lower bound and end_time for the upper bound. A job
         // with a null end_time does not match.
         sql = sql + " start_time >= ? and end_time <= ?";
         // The unresolved code is pasted in as a quoted literal from the enum, not a placeholder,
         // so it needs no binding below.
         sql = sql + " and resolved = '" + ResolvedStatus.UNRESOLVED.getCode() + "'";
         sql = sql + " and agent_id= ? and agent_group_id = ?";
         // The where is always present by this point, so the domain helper is told a condition
         // already exists.
         sql = sql + RDBMSUtilities.getDomainWhereClause(domains, true, true);
         stmt = conn.prepareStatement(sql + " order by job_id desc");
         int count = 0;
         if (selectByUser) {
            ++count;
            stmt.setString(count, runUser.toLowerCase());
         }

         int statusCount = statusCodes.length;

         for (int i = 0; i < statusCount; ++i) {
            String s = statusCodes[i];
            ++count;
            stmt.setString(count, s);
         }

         ++count;
         stmt.setTimestamp(count, cutoffStart);
         ++count;
         stmt.setTimestamp(count, cutoffEnd);

         ++count;
         stmt.setInt(count, 0);

         ++count;
         stmt.setInt(count, 0);

         // The domain parameters come last, matching their clause at the end of the SQL, after the
         // two agent zeros.
         count = RDBMSUtilities.addDomainParameters(count, stmt, domains);
         int currentCount = 0;
         ResultSet rset = stmt.executeQuery();
         List<JobVO> jobList = new ArrayList(limit);

         while(rset.next()) {
            JobVO job = currentRowToJobVO(rset);
            jobList.add(job);
            ++currentCount;
            if (currentCount >= limit) {
               break;
            }
         }

         result = jobList;
      } catch (DAOException e) {
         throw e;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }

      return result;
   }

   /**
    * Returns one page, ordered by job_id, of jobs whose index flag is still not-indexed. Jobs with
    * status 'A' are left out. updateIndexedStatus is what moves rows out of this set.
    */
   protected static List<IndexLogVO> getUnindexedLogs(Connection conn, int start, int max) throws DAOException {
      PreparedStatement stmt = null;

      try {
         try {
            stmt = conn.prepareStatement(RDBMSUtilities.buildPaginatedQuery("select job_id, proj_id, proj_name, proj_folder, run_mode, job_queue_name, run_user, queue_priority, run_priority, submit_time, start_time, end_time, time_taken, job_log, status, remarks, system_name, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, resolved, resolved_on, resolved_by, job_notes, exception_count, domain_id, agent_id, agent_group_id, execution_id, agent_name, agent_group_name, checksum", "from dpa_job", "WHERE status <> 'A' and indexed = ?", "order by job_id asc", start, max));
            stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
            ResultSet rset = stmt.executeQuery();
            List<IndexLogVO> auditLog = new ArrayList();

            while(rset.next()) {
               // JobVO objects go straight into the IndexLogVO list, so each job row serves as an
               // index log entry.
               auditLog.add(currentRowToJobVO(rset));
            }

            return auditLog;
         } catch (Throwable e) {
            throw new DAOException(e);
         }
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Sets the given index status on each listed job. It reuses one prepared statement and rebinds
    * both parameters for every id. An empty list runs no update. If one update fails, the earlier
    * ones in the loop are not undone here.
    */
   protected static void updateIndexedStatus(Connection conn, List<AuditRecordID> auditRecordIDs, AuditLogIndexStatus status) throws DAOException {
      PreparedStatement stmt = null;
      String sql = "update dpa_job set indexed=? where job_id=?";

      try {
         stmt = conn.prepareStatement(sql);
         Iterator iterator = auditRecordIDs.iterator();

         while(iterator.hasNext()) {
            AuditRecordID auditRecordID = (AuditRecordID)iterator.next();
            int count = 0;
            ++count;
            stmt.setString(count, status.getCode());
            ++count;
            stmt.setLong(count, auditRecordID.getEntryId());
            stmt.executeUpdate();
         }

      } catch (Throwable e) {
         throw new DAOException(e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Marks every row in the table as not indexed, with no where clause. After this,
    * getUnindexedLogs and getUnindexedLogCount cover all jobs again.
    */
   public static void resetIndexed(Connection conn) throws DAOException {
      PreparedStatement stmt = null;
      String sql = "update dpa_job set indexed=?";

      try {
         stmt = conn.prepareStatement(sql);
         int count = 0;
         ++count;
         stmt.setString(count, AuditLogIndexStatus.NOT_INDEXED.getCode());
         stmt.executeUpdate();
      } catch (Throwable e) {
         throw new DAOException(e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }

   }

   /**
    * Reads the stored exception count for one job. An unknown id returns 0 instead of throwing,
    * unlike getDetails.
    */
   protected static int getExceptionCount(Connection conn, long jobId) throws DAOException {
      PreparedStatement stmt = null;

      int exceptionCount;
      try {

         stmt = conn.prepareStatement("select exception_count from dpa_job where job_id=?");
         int count = 0;
         ++count;
         stmt.setLong(count, jobId);
         ResultSet rset = stmt.executeQuery();
         if (!rset.next()) {
            return 0;
         }

         exceptionCount = rset.getInt(1);
         return exceptionCount;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }

   }

   /**
    * Counts all jobs stored under the given domain id.
    */
   protected static int getAuditLogCountByDomain(Connection conn, DomainVO domain) throws DAOException {
      PreparedStatement stmt = null;

      int total;
      try {
         stmt = conn.prepareStatement("select distinct count(*) from dpa_job where domain_id=?");
         int count = 0;
         ++count;
         stmt.setInt(count, domain.getId());
         ResultSet rset = stmt.executeQuery();
         if (!rset.next()) {
            throw new NoDataFoundException("Nothing to Count");
         }

         total = rset.getInt(1);
         return total;
      } catch (SQLException e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Used when paginated SQL is bypassed. It runs the full filtered and sorted query and builds
    * the page in Java from start and limit. The where and bind order are the same as in
    * searchCount.
    */
   private static List<JobVO> getNonPaginatedJobLogs(Connection conn, List<BaseFilter> filters, List<DomainVO> domain, int start, int limit, String sortColumn, SortOrder order, int agentId, int agentGroupId) throws DAOException {
      PreparedStatement stmt = null;
      List<JobVO> jobs = new ArrayList(100);

      try {
         // The sort column and order are concatenated into the SQL, so they are validated before
         // the statement is built.
         RDBMSUtilities.validateOrderBy(JobSortColumns.getInstance(), sortColumn, order.getCode());
         String sql = "select job_id, proj_id, proj_name, proj_folder, run_mode, job_queue_name, run_user, queue_priority, run_priority, submit_time, start_time, end_time, time_taken, job_log, status, remarks, system_name, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, resolved, resolved_on, resolved_by, job_notes, exception_count, domain_id, agent_id, agent_group_id, execution_id, agent_name, agent_group_name, checksum from dpa_job" + RDBMSUtilities.getFiltersClause(conn, false, filters);
         sql = sql + RDBMSUtilities.getDomainWhereClause(domain, sql, true);
         // Uses the same agent and group rules as searchCount. The clauses and their bindings
         // below must stay in matching order.
         if (agentId > -1 && agentGroupId <= 0) {
            sql = sql + " and (agent_id=? or (submit_src_alt_id=? and submit_src=?))";
         }

         if (agentGroupId > -1 && agentId <= 0) {
            sql = sql + " and agent_group_id=?";
         }

         stmt = conn.prepareStatement(sql + " order by " + sortColumn + " " + order.getCode());
         int count = 0;
         count = RDBMSUtilities.setFilterParameters(count, stmt, filters);
         count = RDBMSUtilities.addDomainParameters(count, stmt, domain);
         if (agentId > -1 && agentGroupId <= 0) {
            ++count;
            stmt.setInt(count, agentId);
            ++count;
            stmt.setInt(count, agentId);
            ++count;
            stmt.setString(count, SubmitSourceType.AGENTMONITOR.getCode());
         }

         if (agentGroupId > -1 && agentId <= 0) {
            ++count;
            stmt.setInt(count, agentGroupId);
         }

         ResultSet rset = stmt.executeQuery();
         int currentCount = 0;
         // skipCount discards the first start rows, then up to limit jobs are kept. With start 20
         // and limit 10, rows 1 to 20 are read and dropped, rows 21 to 30 are returned, and
         // reading stops there.
         int skipCount = 0;

         // paging is done here by skipping the first rows of the full result
         while(rset.next()) {
            if (skipCount < start) {
               ++skipCount;
            } else {
               jobs.add(currentRowToJobVO(rset));
               ++currentCount;
               // The method returns as soon as the page is full, so the rest of the result set is
               // not read.
               if (currentCount >= limit) {
                  return jobs;
               }
            }
         }

         return jobs;
      } catch (DAOException e) {
         throw e;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Same selection as getNonPaginatedJobLogs, but the database does the paging.
    * buildPaginatedQuery wraps the parts with start and limit, and every returned row belongs to
    * the page.
    */
   private static List<JobVO> getPaginatedJobLogs(Connection conn, List<BaseFilter> filters, List<DomainVO> domain, int start, int limit, String sortColumn, SortOrder order, int agentId, int agentGroupId) throws DAOException {
      PreparedStatement stmt = null;
      List<JobVO> jobs = new ArrayList(100);

      try {
         RDBMSUtilities.validateOrderBy(JobSortColumns.getInstance(), sortColumn, order.getCode());
         String select = "select job_id, proj_id, proj_name, proj_folder, run_mode, job_queue_name, run_user, queue_priority, run_priority, submit_time, start_time, end_time, time_taken, job_log, status, remarks, system_name, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, resolved, resolved_on, resolved_by, job_notes, exception_count, domain_id, agent_id, agent_group_id, execution_id, agent_name, agent_group_name, checksum";
         String from = " from dpa_job";
         // The where clause is built from the filters, then the domains, then the agent or group
         // conditions. The bindings further down follow this same order.
         String where = RDBMSUtilities.getFiltersClause(conn, false, filters);
         where = where + RDBMSUtilities.getDomainWhereClause(domain, where, true);
         if (agentId > -1 && agentGroupId <= 0) {
            where = where + " and (agent_id=? or (submit_src_alt_id=? and submit_src=?))";
         }

         if (agentGroupId > -1 && agentId <= 0) {
            where = where + " and agent_group_id=?";
         }

         String orderBy = "order by " + sortColumn + " " + order.getCode();
         // The select, from, where and order-by pieces are passed separately so the paging helper
         // can assemble them.
         String query = RDBMSUtilities.buildPaginatedQuery(select, from, where, orderBy, start, limit);
         stmt = conn.prepareStatement(query);
         int count = 0;
         count = RDBMSUtilities.setFilterParameters(count, stmt, filters);
         count = RDBMSUtilities.addDomainParameters(count, stmt, domain);
         if (agentId > -1 && agentGroupId <= 0) {
            ++count;
            stmt.setInt(count, agentId);
            ++count;
            stmt.setInt(count, agentId);
            ++count;
            stmt.setString(count, SubmitSourceType.AGENTMONITOR.getCode());
         }

         if (agentGroupId > -1 && agentId <= 0) {
            ++count;
            stmt.setInt(count, agentGroupId);
         }

         ResultSet rset = stmt.executeQuery();

         while(rset.next()) {
            jobs.add(currentRowToJobVO(rset));
         }

         return jobs;
      } catch (DAOException e) {
         throw e;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Counts jobs whose index flag is not-indexed. Unlike getUnindexedLogs, this also counts jobs
    * with status 'A'. It returns 0 if no row comes back.
    */
   protected static int getUnindexedLogCount(Connection conn) throws DAOException {
      int count = 0;
      PreparedStatement stmt = null;

      try {
         stmt = conn.prepareStatement("select count(*) from dpa_job where indexed=?");
         stmt.setString(1, AuditLogIndexStatus.NOT_INDEXED.getCode());
         ResultSet rset = stmt.executeQuery();
         if (rset.next()) {
            count = rset.getInt(1);
         }
      } catch (SQLException e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }

      return count;
   }

   /**
    * Counts runs that came from one scheduled job. Both the scheduler and the agent scheduler
    * source codes match that id. The filters apply on top, and it pairs with
    * searchByScheduledJobId.
    */
   protected static int countByScheduledJobId(Connection conn, int scheduledJobId, List<BaseFilter> filters) throws DAOException {
      PreparedStatement stmt = null;

      try {
         int total;
         try {
            String query = new StringBuilder().append(" select count(*) from dpa_job")
                    .append(" where submit_src_id = ? and submit_src in (?,?) ")
                    .toString();
            stmt = conn.prepareStatement(query + RDBMSUtilities.getFiltersClause(conn, true, filters));
            int count = 0;
            ++count;
            stmt.setInt(count, scheduledJobId);
            ++count;
            stmt.setString(count, SubmitSourceType.SCHEDULER.getCode());
            ++count;
            stmt.setString(count, SubmitSourceType.AGENTSCHEDULER.getCode());
            // Filter parameters start after the three fixed placeholders, at index 4.
            RDBMSUtilities.setFilterParameters(count, stmt, filters);
            ResultSet rset = stmt.executeQuery();
            total = 0;
            if (rset.next()) {
               total = rset.getInt(1);
            }
         } catch (Throwable e) {
            throw new DAOException(e.getMessage(), e);
         }

         return total;
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Returns one page of runs from one scheduled job, under the same conditions as
    * countByScheduledJobId. Sorting is validated first and paging is done by the database.
    */
   protected static List<JobVO> searchByScheduledJobId(Connection conn, int scheduledJobId, List<BaseFilter> filters, String sortBy, SortOrder sortOrder, int start, int size) throws DAOException {
      PreparedStatement stmt = null;
      List<JobVO> jobs = new ArrayList(size);

      try {
         RDBMSUtilities.validateOrderBy(JobSortColumns.getInstance(), sortBy, sortOrder.getCode());
         // Keep this where text in step with countByScheduledJobId, or the page contents and the
         // total will disagree.
         String query = RDBMSUtilities.buildPaginatedQuery("select job_id, proj_id, proj_name, proj_folder, run_mode, job_queue_name, run_user, queue_priority, run_priority, submit_time, start_time, end_time, time_taken, job_log, status, remarks, system_name, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, resolved, resolved_on, resolved_by, job_notes, exception_count, domain_id, agent_id, agent_group_id, execution_id, agent_name, agent_group_name, checksum", " from dpa_job", " where submit_src_id = ? and submit_src in (?,?) " + RDBMSUtilities.getFiltersClause(conn, true, filters), " order by " + sortBy + " " + sortOrder.getCode(), start, size);
         stmt = conn.prepareStatement(query);
         int count = 0;
         ++count;
         stmt.setInt(count, scheduledJobId);
         ++count;
         stmt.setString(count, SubmitSourceType.SCHEDULER.getCode());
         ++count;
         stmt.setString(count, SubmitSourceType.AGENTSCHEDULER.getCode());
         RDBMSUtilities.setFilterParameters(count, stmt, filters);
         ResultSet rset = stmt.executeQuery();

         while(rset.next()) {
            jobs.add(currentRowToJobVO(rset));
         }

         return jobs;
      } catch (DAOException e) {
         throw e;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }

   /**
    * Sets the end time and status of one job and returns how many rows changed. It is 0 for an
    * unknown id. It does not touch the resolved flag, which insert set from the status at
    * creation.
    */
   protected static int updateJobStatus(Connection conn, long jobId, Timestamp endTime, String jobStatus) throws DAOException {
      PreparedStatement stmt = null;

      try {
         stmt = conn.prepareStatement("update dpa_job set end_time=?, status=? where job_id=?");
         int count = 0;
         ++count;
         stmt.setTimestamp(count, endTime);
         ++count;
         stmt.setString(count, jobStatus);
         ++count;
         stmt.setLong(count, jobId);
         int updated = stmt.executeUpdate();
         return updated;
      } catch (Throwable e) {
         throw new DAOException(e.getMessage(), e);
      } finally {
         RDBMSDataSource.closeStatement(stmt);
      }
   }
}
