/*
 * Reads and writes rows of the dpa_schedule table through static methods. Each one takes a
 * connection owned by the caller, prepares one statement, binds parameters with a running 1-based
 * column counter and closes the statement in a finally block. No method commits or closes the
 * connection. Queries copy each row into a ScheduledJobVO, reading columns in the order they are
 * selected, and turn a NULL calendar_id into -1; insert and update turn -1 back into NULL. Rows
 * with agent_id and agent_group_id both 0 are local schedules, and failures surface as
 * DAOException.
 */
package com.evtenia.ga.data.db.scheduler;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.scheduler.TriggerType;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobDataUtilities;
import com.evtenia.ga.projects.ProjectLocation;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; every method is static and protected, so it is reachable only from the same
 * package or a subclass.
 */
public class ScheduledJobDAOImpl
{
	/**
	 * Counts schedules that reference one job queue; count stays 0 if the query returns no row.
	 */
	protected static int getScheduleCountByJobQueue(Connection con, int queueID) throws DAOException
	{
		int             count = 0;
		PreparedStatement stmt      = null;

		try
		{
			stmt = con.prepareStatement("select count(*) from dpa_schedule where job_queue_id = ?");
			int col = 0;
			stmt.setInt(++col, queueID);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				count = rs.getInt(1);
		}
		catch (Exception ex)
		{
			// Any failure, including a failed prepare, is rethrown as DAOException with the
			// cause's message kept.
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}

		return count;
	}

	/**
	 * Counts schedules whose domain, project location, agent and agent group all match. proj_loc
	 * is compared without lowercasing, unlike getSchedulesByProjectLocation.
	 */
	protected static int getCountByProjectLocation(Connection con, int domainID, String projLoc, int agentId, int agentGroupId) throws DAOException
	{
		int             count = 0;
		PreparedStatement stmt      = null;

		try
		{
			stmt = con.prepareStatement("select count(*) from dpa_schedule where domain_id = ? and proj_loc = ? and agent_id = ? and agent_group_id = ?");
			int col = 0;
			stmt.setInt(++col, domainID);
			stmt.setString(++col, projLoc);
			stmt.setInt(++col, agentId);
			stmt.setInt(++col, agentGroupId);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				count = rs.getInt(1);
		}
		catch (Exception ex)
		{
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}

		return count;
	}

	/**
	 * Loads full schedules that are ready to fire now, split by where they run. agentJobs true
	 * keeps rows with a positive agent_id or agent_group_id; false keeps rows where both are 0.
	 */
	protected static List<ScheduledJobVO> getSchedulesDue(Connection con, boolean agentJobs) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			// next_fire_time of -1 is excluded separately, because -1 would otherwise always pass
			// the <= now test and be treated as due.
			String dml = "select schedule_id, schedule_name, proj_loc, domain_id, run_user, user_password," +
                "job_queue_id, queue_priority, run_priority, trigger_def, prev_fire_time, " +
                "next_fire_time, original_next_fire_time, calendar_id, holiday_rule, num_fires, repeat_def, job_data, " +
                "success_emails, success_attach_joblog, failure_emails, failure_attach_joblog, job_name, agent_id, agent_group_id " +
                "from dpa_schedule where trigger_state=? and next_fire_time <> -1 and next_fire_time <= ?";

			// Both branches start with " and" because they extend the where clause already built
			// above.
			if (agentJobs)
				dml += " and (agent_id > 0 or agent_group_id > 0)";
			else
				dml += " and agent_id=0 and agent_group_id=0";

			stmt = con.prepareStatement(dml);

			int col = 0;
			// Only rows whose trigger_state equals "A" are returned; getStartupSchedules and
			// getMisfiredSchedules use the same literal.
			stmt.setString(++col, "A");
			// next_fire_time is compared with the JVM clock in epoch milliseconds, so stored fire
			// times use that unit. A row due at exactly this instant is included by the <= test.
			stmt.setLong(++col, System.currentTimeMillis());

			ResultSet rs = stmt.executeQuery();
			List resultList = new ArrayList(20);
			while (rs.next())
			{
				// The counter restarts for each row, so the getters below walk the select list
				// from column 1 again.
				col = 0;

				ScheduledJobVO job = new ScheduledJobVO();
				job.setId(rs.getInt(++col));
				job.setName(rs.getString(++col));
				// Java evaluates arguments left to right, so proj_loc (column 3) is read before
				// domain_id (column 4), which matches the select list.
				job.setProjectLocation(new ProjectLocation(rs.getString(++col), DomainWorker.getDomain(rs.getInt(++col))));
				job.setRunUser(rs.getString(++col));
				job.setPassword(rs.getString(++col));
				job.setJobQueueId(rs.getInt(++col));
				job.setQueuePriority(rs.getInt(++col));
				job.setRunPriority(rs.getInt(++col));
                job.setTriggerDefinition(rs.getString(++col));
				job.setPreviousFireTime(rs.getLong(++col));
				job.setNextFireTime(rs.getLong(++col));
				job.setOriginalNextFireTime(rs.getLong(++col));
				// wasNull must follow this getInt directly, because getInt returns 0 for SQL NULL.
				// A NULL calendar becomes -1, the value that insert and update turn back into
				// NULL.
				int i = rs.getInt(++col);
				if (rs.wasNull()) job.setCalendarId(-1);
				else job.setCalendarId(i);
				job.setHolidayRule(rs.getString(++col));
				job.setNumFires(rs.getInt(++col));
                job.setRepeatDefinition(rs.getString(++col));
				// job_data is stored as bytes and rebuilt by JobDataUtilities, the reverse of the
				// getBytes call in insert and update.
				job.setJobData(JobDataUtilities.getJobData(rs.getBytes(++col)));
                job.setOnSuccessEmails(rs.getString(++col));
                // Attachment flags are stored as strings and converted with RDBMSUtilities, the
                // reverse of getBooleanAsString on write.
                job.setOnSuccessAttachJobLog(RDBMSUtilities.getStringAsBoolean(rs.getString(++col)));
                job.setOnFailureEmails(rs.getString(++col));
                job.setOnFailureAttachJobLog(RDBMSUtilities.getStringAsBoolean(rs.getString(++col)));
                job.setJobName(rs.getString(++col));
                job.setAgentId(rs.getInt(++col));
                job.setAgentGroupId(rs.getInt(++col));
				resultList.add(job);
			}
			return resultList;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Loads active schedules whose trigger_def equals the STARTUP trigger code.
	 * original_next_fire_time, calendar_id and holiday_rule are not selected, so those fields are
	 * never set on the returned objects.
	 */
	protected static List<ScheduledJobVO> getStartupSchedules(Connection con) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement("select schedule_id, schedule_name, proj_loc, domain_id, run_user, user_password, " +
					"job_queue_id, queue_priority, run_priority, trigger_def, prev_fire_time, next_fire_time, num_fires, repeat_def, job_data, " +
					"success_emails, success_attach_joblog, failure_emails, failure_attach_joblog, job_name, agent_id, agent_group_id " +
					"from dpa_schedule where trigger_state=? and trigger_def=?");

			int col = 0;
			stmt.setString(++col, "A");
			stmt.setString(++col, TriggerType.STARTUP.getCode());
			ResultSet rs = stmt.executeQuery();
			List resultList = new ArrayList(5);
			while (rs.next())
			{
				col = 0;

				ScheduledJobVO job = new ScheduledJobVO();
				job.setId(rs.getInt(++col));
				job.setName(rs.getString(++col));
				job.setProjectLocation(new ProjectLocation(rs.getString(++col), DomainWorker.getDomain(rs.getInt(++col))));
				job.setRunUser(rs.getString(++col));
				job.setPassword(rs.getString(++col));
				job.setJobQueueId(rs.getInt(++col));
				job.setQueuePriority(rs.getInt(++col));
				job.setRunPriority(rs.getInt(++col));
				job.setTriggerDefinition(rs.getString(++col));
				job.setPreviousFireTime(rs.getLong(++col));
				job.setNextFireTime(rs.getLong(++col));
				job.setNumFires(rs.getInt(++col));
				job.setRepeatDefinition(rs.getString(++col));
				job.setJobData(JobDataUtilities.getJobData(rs.getBytes(++col)));
                job.setOnSuccessEmails(rs.getString(++col));
                job.setOnSuccessAttachJobLog(RDBMSUtilities.getStringAsBoolean(rs.getString(++col)));
                job.setOnFailureEmails(rs.getString(++col));
                job.setOnFailureAttachJobLog(RDBMSUtilities.getStringAsBoolean(rs.getString(++col)));
                job.setJobName(rs.getString(++col));
                job.setAgentId(rs.getInt(++col));
                job.setAgentGroupId(rs.getInt(++col));
				resultList.add(job);
			}
			return resultList;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Lists active schedules of every kind, local and agent, whose next fire time is strictly
	 * before the caller's cutoff. getSchedulesDue uses <= now instead. Only identity, timing,
	 * calendar and misfire columns are loaded; project location, run user and job data stay unset.
	 */
	protected static List<ScheduledJobVO> getMisfiredSchedules(Connection con, long defautMisfireSteadyState) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement("select schedule_id, schedule_name, trigger_def, prev_fire_time, next_fire_time, " +
					"original_next_fire_time, calendar_id, holiday_rule, num_misfires, job_name, agent_id, agent_group_id from dpa_schedule " +
					"where trigger_state =? and next_fire_time <> -1 and next_fire_time < ?");

			int col = 0;
			stmt.setString(++col, "A");
			// The cutoff is an epoch-millisecond value chosen by the caller. Rows holding -1 are
			// excluded by the SQL whatever the cutoff is.
			stmt.setLong(++col, defautMisfireSteadyState);
			ResultSet rs = stmt.executeQuery();
			List resultList = new ArrayList(20);
			while (rs.next())
			{
				col = 0;

				ScheduledJobVO job = new ScheduledJobVO();
				job.setId(rs.getInt(++col));
				job.setName(rs.getString(++col));
                job.setTriggerDefinition(rs.getString(++col));
				job.setPreviousFireTime(rs.getLong(++col));
				job.setNextFireTime(rs.getLong(++col));
				job.setOriginalNextFireTime(rs.getLong(++col));
				int i = rs.getInt(++col);
				if (rs.wasNull()) job.setCalendarId(-1);
				else job.setCalendarId(i);
				job.setHolidayRule(rs.getString(++col));
				// num_misfires is loaded here and written back by updateMisfiredSchedules.
				job.setNumMisfires(rs.getInt(++col));
				job.setJobName(rs.getString(++col));
				job.setAgentId(rs.getInt(++col));
				job.setAgentGroupId(rs.getInt(++col));
				resultList.add(job);
			}

			return resultList;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Reloads one schedule by job.getId() into a new ScheduledJobVO and leaves the argument
	 * untouched. Every column is loaded, including the audit fields and job data. A missing id
	 * raises NoDataFoundException carrying that id.
	 */
	protected static ScheduledJobVO getDetails(Connection con, ScheduledJobVO job) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement("select schedule_id, schedule_name, schedule_desc, job_queue_id, domain_id, " +
					"proj_loc , run_user, user_password, queue_priority, run_priority, trigger_def, trigger_state, " +
					"prev_fire_time, next_fire_time, original_next_fire_time, calendar_id, " +
					"holiday_rule, num_fires, num_misfires, created_by, created_on, " +
					"modified_by, modified_on, repeat_def, job_data, success_emails, " +
					"success_attach_joblog, failure_emails, failure_attach_joblog, job_name, " +
					"agent_id, agent_group_id from dpa_schedule where schedule_id=?");

			stmt.setInt(1, job.getId());
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
			{
				ScheduledJobVO retJob = new ScheduledJobVO();

				int col = 0;
				retJob.setId(rs.getInt(++col));
				retJob.setName(rs.getString(++col));
				retJob.setDescription(rs.getString(++col));
				retJob.setJobQueueId(rs.getInt(++col));
				// The domain is resolved once and then used both for the project location and for
				// setDomain below.
				DomainVO dv = DomainWorker.getDomain(rs.getInt(++col));
				retJob.setProjectLocation(new ProjectLocation(rs.getString(++col), dv));
				retJob.setRunUser(rs.getString(++col));
				retJob.setPassword(rs.getString(++col));
				retJob.setQueuePriority(rs.getInt(++col));
				retJob.setRunPriority(rs.getInt(++col));
				retJob.setTriggerDefinition(rs.getString(++col));
				retJob.setTriggerState(rs.getString(++col));
				retJob.setPreviousFireTime(rs.getLong(++col));
				retJob.setNextFireTime(rs.getLong(++col));
				retJob.setOriginalNextFireTime(rs.getLong(++col));
				int i = rs.getInt(++col);
				if (rs.wasNull())
					retJob.setCalendarId(-1);
				else
					retJob.setCalendarId(i);
				retJob.setHolidayRule(rs.getString(++col));
				retJob.setNumFires(rs.getInt(++col));
				retJob.setNumMisfires(rs.getInt(++col));
				retJob.setCreatedBy(rs.getString(++col));
				retJob.setCreatedOn(rs.getTimestamp(++col));
				retJob.setModifiedBy(rs.getString(++col));
				retJob.setModifiedOn(rs.getTimestamp(++col));
                retJob.setRepeatDefinition(rs.getString(++col));
				retJob.setJobData(JobDataUtilities.getJobData(rs.getBytes(++col)));
                retJob.setOnSuccessEmails(rs.getString(++col));
                retJob.setOnSuccessAttachJobLog(RDBMSUtilities.getStringAsBoolean(rs.getString(++col)));
                retJob.setOnFailureEmails(rs.getString(++col));
                retJob.setOnFailureAttachJobLog(RDBMSUtilities.getStringAsBoolean(rs.getString(++col)));
                retJob.setJobName(rs.getString(++col));
                retJob.setAgentId(rs.getInt(++col));
                retJob.setAgentGroupId(rs.getInt(++col));

				retJob.setDomain(dv);
				return retJob;
			}

			// Reached only when no row matched the id.
			throw new NoDataFoundException("No data found: " + job.getId());
		}
		catch(NoDataFoundException ndfEx)
		{
			// This clause comes before the Throwable clause, so the not-found case reaches the
			// caller unwrapped instead of as a DAOException.
			throw ndfEx;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Finds a schedule id by name within one agent and agent group pair; pass 0 and 0 for a local
	 * schedule. The name is matched against the lowercase schedule_name_lc column, so case is
	 * ignored. There is no ORDER BY, so if several rows match, the first row the driver returns
	 * wins.
	 */
	protected static int getScheduledJobId(Connection con, ScheduledJobVO job) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement("select schedule_id from dpa_schedule" +
					" where schedule_name_lc=lower(?) and agent_id = ? and agent_group_id = ?");

			int col = 0;
			stmt.setString(++col, job.getName());
			stmt.setInt(++col, job.getAgentId());
			stmt.setInt(++col, job.getAgentGroupId());

			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
			// No match is reported as NoDataFoundException, not as a sentinel id.
			throw new NoDataFoundException();
		}
		catch(NoDataFoundException ndfEx)
		{
			throw ndfEx;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Inserts a new schedule with an id taken from the dpa_schedule sequence. The id is written
	 * into job only after executeUpdate succeeds, so a failed insert leaves job's id unchanged.
	 */
	protected static void insert(Connection con, ScheduledJobVO job) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			// Two columns take current_timestamp, so 31 columns need 29 parameters. run_user,
			// created_by and modified_by are stored lowercased. schedule_name is stored as given
			// and again lowercased in schedule_name_lc.
			stmt = con.prepareStatement("insert into dpa_schedule(schedule_id, schedule_name, " +
					"schedule_name_lc, schedule_desc, job_queue_id, proj_loc, run_user, user_password, " +
					"queue_priority, run_priority, trigger_def, " +
					"trigger_state, prev_fire_time, next_fire_time, original_next_fire_time, calendar_id, " +
					"holiday_rule, created_by, created_on, modified_by, " +
					"modified_on, repeat_def," +
					"job_data, success_emails, success_attach_joblog, " +
					"failure_emails, failure_attach_joblog, job_name, domain_id, agent_id, agent_group_id)" +
					" values(?, ?, lower(?), ?, " +
					"?, ?, lower(?), ?, " +
					"?, ?, ?, " +
					"?, ?, ?, ?, " +
					"?, ?, lower(?), current_timestamp, " +
					"lower(?), current_timestamp, ?, " +
					"?, ?, ?, " +
					"?, ?, ?, " +
					"?, ?, ?)");

			int newId = RDBMSDataSource.getNextIntForSequence("dpa_schedule");
			int col = 0;
			stmt.setInt(++col, newId);
			stmt.setString(++col, job.getName());
			// The second binding of the name feeds lower(?) for schedule_name_lc.
			stmt.setString(++col, job.getName());
			stmt.setString(++col, job.getDescription());
			stmt.setInt(++col, job.getJobQueueId());
			stmt.setString(++col, job.getProjectLocation().getLocation());
			stmt.setString(++col, job.getRunUser());
			stmt.setString(++col, job.getPassword());
			stmt.setInt(++col, job.getQueuePriority());
			stmt.setInt(++col, job.getRunPriority());
			stmt.setString(++col, job.getTriggerDefinition());
			stmt.setString(++col, job.getTriggerState());
			stmt.setLong(++col, job.getPreviousFireTime());
			stmt.setLong(++col, job.getNextFireTime());
			stmt.setLong(++col, job.getOriginalNextFireTime());
			// A calendar id of -1 stores NULL in both calendar_id and holiday_rule, so the holiday
			// rule is dropped when there is no calendar. Both branches advance col by two, which
			// keeps later positions aligned.
			int i = job.getCalendarId();
			if (i == -1)
			{
				stmt.setNull(++col, java.sql.Types.INTEGER);
				stmt.setNull(++col, java.sql.Types.CHAR);
			}
			else
			{
				stmt.setInt(++col, i);
				stmt.setString(++col, job.getHolidayRule());
			}
			stmt.setString(++col, job.getCreatedBy());
			// getCreatedBy is bound twice, filling created_by and modified_by, so a new row starts
			// with its creator as its last modifier.
			stmt.setString(++col, job.getCreatedBy());
			stmt.setString(++col, job.getRepeatDefinition());
			stmt.setBytes(++col, JobDataUtilities.getBytes(job.getJobData()));
			stmt.setString(++col, job.getOnSuccessEmails());
			stmt.setString(++col, RDBMSUtilities.getBooleanAsString(job.isOnSuccessAttachJobLog()));
			stmt.setString(++col, job.getOnFailureEmails());
			stmt.setString(++col, RDBMSUtilities.getBooleanAsString(job.isOnFailureAttachJobLog()));
			stmt.setString(++col, job.getJobName());
			// job.getDomain() and job.getProjectLocation() are both dereferenced, so both must be
			// set before calling insert.
			stmt.setInt(++col, job.getDomain().getId());
			stmt.setInt(++col, job.getAgentId());
			stmt.setInt(++col, job.getAgentGroupId());
			stmt.executeUpdate();
			job.setId(newId);
		}
		catch(SQLException sqlEx)
		{
			// Integrity violations, as classified by RDBMSDataSource, surface as
			// DataIntegrityException, which lets callers tell them apart from other database
			// failures.
			if (RDBMSDataSource.isDataIntegrityException(sqlEx))
				throw new DataIntegrityException(sqlEx);
			throw new DAOException(sqlEx);
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Rewrites the editable columns of the row matching job.getId(). prev_fire_time, num_fires,
	 * num_misfires, created_by and created_on keep their stored values. An id with no row updates
	 * nothing and raises no error.
	 */
	protected static void update(Connection con, ScheduledJobVO job) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement("update dpa_schedule set schedule_name=?, " +
					"schedule_name_lc=lower(?), schedule_desc=?, job_queue_id = ?, " +
					"proj_loc=?, run_user=lower(?), " +
					"user_password=?, queue_priority=?, run_priority=?, trigger_def=?, " +
					"trigger_state=?, next_fire_time=?, original_next_fire_time=?, calendar_id=?, " +
					"holiday_rule=?, modified_by=lower(?), modified_on=current_timestamp, " +
					"repeat_def=?," +
					"job_data=?, " +
					"success_emails=?, success_attach_joblog=?, failure_emails=?, failure_attach_joblog=?, job_name=?, domain_id=?, agent_id=?, agent_group_id=? " +
					"where schedule_id=?");

			int col = 0;
			stmt.setString(++col, job.getName());
			stmt.setString(++col, job.getName());
			stmt.setString(++col, job.getDescription());
			stmt.setInt(++col, job.getJobQueueId());
			stmt.setString(++col, job.getProjectLocation().getLocation());
			stmt.setString(++col, job.getRunUser());
			stmt.setString(++col, job.getPassword());
			stmt.setInt(++col, job.getQueuePriority());
			stmt.setInt(++col, job.getRunPriority());
			stmt.setString(++col, job.getTriggerDefinition());
			stmt.setString(++col, job.getTriggerState());
			stmt.setLong(++col, job.getNextFireTime());
			stmt.setLong(++col, job.getOriginalNextFireTime());
			// Uses the same -1 to NULL mapping as insert, again advancing col by two in either
			// branch.
			int i = job.getCalendarId();
			if (i == -1)
			{
				stmt.setNull(++col, java.sql.Types.INTEGER);
				stmt.setNull(++col, java.sql.Types.CHAR);
			}
			else
			{
				stmt.setInt(++col, i);
				stmt.setString(++col, job.getHolidayRule());
			}
			// modified_by is lowercased in SQL, and modified_on comes from the database clock, not
			// the JVM.
			stmt.setString(++col, job.getModifiedBy());
			stmt.setString(++col, job.getRepeatDefinition());
			stmt.setBytes(++col, JobDataUtilities.getBytes(job.getJobData()));
			stmt.setString(++col, job.getOnSuccessEmails());
			stmt.setString(++col, RDBMSUtilities.getBooleanAsString(job.isOnSuccessAttachJobLog()));
			stmt.setString(++col, job.getOnFailureEmails());
			stmt.setString(++col, RDBMSUtilities.getBooleanAsString(job.isOnFailureAttachJobLog()));
			stmt.setString(++col, job.getJobName());
			stmt.setInt(++col, job.getDomain().getId());
			stmt.setInt(++col, job.getAgentId());
			stmt.setInt(++col, job.getAgentGroupId());
			stmt.setInt(++col, job.getId());
			stmt.executeUpdate();
		}
		catch(SQLException sqlEx)
		{
			if (RDBMSDataSource.isDataIntegrityException(sqlEx))
				throw new DataIntegrityException(sqlEx);
			throw new DAOException(sqlEx);
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Records the result of a firing: previous, next and original next fire times plus the fire
	 * count. The audit columns are left alone.
	 */
	protected static void updateOnRuntime(Connection con, ScheduledJobVO job) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement("update dpa_schedule set prev_fire_time=?, next_fire_time=?, " +
					"original_next_fire_time=?, num_fires=? where schedule_id=?");

			int col = 0;
			stmt.setLong(++col, job.getPreviousFireTime());
			stmt.setLong(++col, job.getNextFireTime());
			stmt.setLong(++col, job.getOriginalNextFireTime());
			stmt.setInt(++col, job.getNumFires());
			stmt.setInt(++col, job.getId());
			stmt.executeUpdate();
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Writes back next fire times and misfire counts for each schedule in the list, reusing one
	 * prepared statement; an empty list issues no updates. If one update fails, the earlier ones
	 * have already run on the caller's connection.
	 */
	protected static void updateMisfiredSchedules(Connection con, List<ScheduledJobVO> misfiredScheds) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement("update dpa_schedule set next_fire_time=?, original_next_fire_time=?, " +
					"num_misfires=? where schedule_id=?");

			for (ScheduledJobVO job : misfiredScheds)
			{
				int col = 0;
				stmt.setLong(++col, job.getNextFireTime());
				stmt.setLong(++col, job.getOriginalNextFireTime());
				stmt.setInt(++col, job.getNumMisfires());
				stmt.setInt(++col, job.getId());
				stmt.executeUpdate();
			}
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Deletes the ids one at a time and returns the total number of rows removed. Unknown ids add
	 * 0 and a repeated id counts once; for example, {5, 5, 9} with rows 5 and 9 present returns 2.
	 */
	protected static int delete(Connection con, int[] scheduledJobIds) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement("delete from dpa_schedule where schedule_id=?");
			int deletedRows = 0;
			for (int i = 0; i < scheduledJobIds.length; i++)
			{
				stmt.setInt(1, scheduledJobIds[i]);
				deletedRows += stmt.executeUpdate();
			}
			return deletedRows;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Removes every schedule bound to exactly this agent and agent group pair; passing 0 and 0
	 * matches all local schedules.
	 */
	protected static void delete(Connection con, int agentId, int agentGroupId) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			int col = 0;
			stmt = con.prepareStatement("delete from dpa_schedule where agent_id=? and agent_group_id=?");
			stmt.setInt(++col, agentId);
			stmt.setInt(++col, agentGroupId);
			stmt.executeUpdate();
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	/**
	 * Applies each job's trigger state, fire times and modifier through one reused statement and
	 * returns the sum of rows changed. A result smaller than the list size means some ids had no
	 * row.
	 */
	protected static int setStatus(Connection con, List<ScheduledJobVO> scheduledJobList) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement("update dpa_schedule set trigger_state=?, next_fire_time=?, " +
					"original_next_fire_time=?, modified_by=lower(?), modified_on=current_timestamp where schedule_id=?");

			int updatedRows = 0;
			for (ScheduledJobVO job : scheduledJobList)
			{
				int col = 0;
				stmt.setString(++col, job.getTriggerState());
				stmt.setLong(++col, job.getNextFireTime());
				stmt.setLong(++col, job.getOriginalNextFireTime());
				stmt.setString(++col, job.getModifiedBy());
				stmt.setInt(++col, job.getId());
				updatedRows += stmt.executeUpdate();
			}
			return updatedRows;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Sets num_misfires back to 0 for one schedule and stamps the modifier and the database time.
	 */
	protected static void resetMisfires(Connection con, ScheduledJobVO job) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement("update dpa_schedule set num_misfires=?, modified_by=lower(?), modified_on=current_timestamp where schedule_id=?");
			int col = 0;
			stmt.setInt(++col, 0);
			stmt.setString(++col, job.getModifiedBy());
			stmt.setInt(++col, job.getId());
			stmt.executeUpdate();
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Lists every schedule attached to the given holiday calendar, loading timing and calendar
	 * columns but not the password or job data. calendar_id = ? never matches NULL, so the -1
	 * branch below is not reached for these rows.
	 */
	protected static List<ScheduledJobVO> getSchedulesByHolidayCalendar(Connection con, HolidayCalendarVO calendar) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement("select schedule_id, schedule_name, schedule_desc, job_queue_id, domain_id, " +
					"proj_loc, run_user, queue_priority, run_priority, trigger_def," +
					"trigger_state, prev_fire_time, next_fire_time, original_next_fire_time, " +
					"calendar_id, holiday_rule, num_fires," +
					"num_misfires, repeat_def, job_name, agent_id, agent_group_id from dpa_schedule where calendar_id=?");

			stmt.setInt(1, calendar.getId());
			ResultSet rs = stmt.executeQuery();
			List resultList = new ArrayList(20);
			while (rs.next())
			{
				ScheduledJobVO job = new ScheduledJobVO();

				int col = 0;
				job.setId(rs.getInt(++col));
				job.setName(rs.getString(++col));
				job.setDescription(rs.getString(++col));
				job.setJobQueueId(rs.getInt(++col));
				DomainVO dv = DomainWorker.getDomain(rs.getInt(++col));
				job.setProjectLocation(new ProjectLocation(rs.getString(++col), dv));
				job.setRunUser(rs.getString(++col));
				job.setQueuePriority(rs.getInt(++col));
				job.setRunPriority(rs.getInt(++col));
				job.setTriggerDefinition(rs.getString(++col));
				job.setTriggerState(rs.getString(++col));
				job.setPreviousFireTime(rs.getLong(++col));
				job.setNextFireTime(rs.getLong(++col));
				job.setOriginalNextFireTime(rs.getLong(++col));
				int i = rs.getInt(++col);
				if (rs.wasNull()) job.setCalendarId(-1);
				else job.setCalendarId(i);
				job.setHolidayRule(rs.getString(++col));
				job.setNumFires(rs.getInt(++col));
				job.setNumMisfires(rs.getInt(++col));
				job.setRepeatDefinition(rs.getString(++col));
				job.setJobName(rs.getString(++col));
				job.setAgentId(rs.getInt(++col));
				job.setAgentGroupId(rs.getInt(++col));
				job.setDomain(dv);
				resultList.add(job);
			}
			return resultList;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Writes next and original next fire times for each job and returns the total rows changed. A
	 * null list returns 0 without preparing a statement; an empty list prepares one and also
	 * returns 0.
	 */
	protected static int updateSchedules(Connection con, List<ScheduledJobVO> scheduledJobList) throws DAOException
	{
		if (scheduledJobList == null)
			return 0;

		PreparedStatement stmt = null;
		try
		{
			stmt = con.prepareStatement("update dpa_schedule set next_fire_time=?, original_next_fire_time=? where schedule_id=?");

			int updatedRows = 0;
			for (ScheduledJobVO job : scheduledJobList)
			{
				int col = 0;
				stmt.setLong(++col, job.getNextFireTime());
				stmt.setLong(++col, job.getOriginalNextFireTime());
				stmt.setInt(++col, job.getId());
				updatedRows += stmt.executeUpdate();
			}
			return updatedRows;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Reports whether the domain has any schedule, optionally narrowed by agent and agent group; a
	 * negative value drops that filter. For example, agentId -1 and agentGroupId 3 give "domain_id
	 * = ? and agent_group_id=?", bound to the domain id and 3.
	 */
	protected static boolean hasSchedules (Connection con, DomainVO dv, int agentId, int agentGroupId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			String dml = "select count(*) from dpa_schedule s where s.domain_id = ?";
            if (agentId >= 0)
                dml += " and agent_id=?";
            if (agentGroupId >=0)
                dml += " and agent_group_id=?";
			int col = 0;
			stmt = con.prepareStatement(dml);
			stmt.setInt(++col, dv.getId());
            // Parameters are bound under the same conditions that added their placeholders, which
            // keeps positions aligned.
            if (agentId >= 0)
            	stmt.setInt(++col, agentId);
			if (agentGroupId >= 0)
            	stmt.setInt(++col, agentGroupId);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				if (rs.getInt(1) > 0)
					return true;
				else
					return false;
			// count(*) yields one row, so this line runs only if the driver returns none; the
			// Throwable clause below then wraps it in DAOException.
			throw new NoDataFoundException("Nothing to count.");
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Counts all schedules; the result is 0 if no row comes back.
	 */
	protected static int getScheduleCount(Connection con) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			int count = 0;
			stmt = con.prepareStatement("select count(*) from dpa_schedule");
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				count = rs.getInt(1);
			return count;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Returns one page of schedules that match the filters, the domains and, for values above -1,
	 * the agent and agent group, sorted by the caller's column. Paging happens in Java: the
	 * ordered result is walked, the first currentIndex rows are skipped, and up to pageSize rows
	 * are kept.
	 */
	protected static List<ScheduledJobVO> search(Connection con, List<BaseFilter> filters, List<DomainVO> listDv, int currentIndex, int pageSize, String sortColumn,
			SortOrder sortDirection, int agentId, int agentGroupId) throws DAOException
	{
		PreparedStatement stmt = null;

		try
		{
			// The sort column and direction are checked against ScheduledJobSortColumns before
			// sortColumn is pasted into the ORDER BY text, because JDBC cannot bind column names
			// as parameters.
			RDBMSUtilities.validateOrderBy(ScheduledJobSortColumns.getInstance(), sortColumn, sortDirection.getCode());

			int col = 0;
			String dml = "select s.schedule_id, s.schedule_name, s.schedule_desc, s.job_queue_id, b.queue_name, " +
					"s.domain_id, s.proj_loc," +
					"s.run_user, s.queue_priority, s.run_priority, s.trigger_def," +
					"s.trigger_state, s.prev_fire_time, s.next_fire_time, s.original_next_fire_time, s.calendar_id, " +
					"s.holiday_rule, s.num_fires, s.num_misfires, s.created_by, s.created_on, " +
					"s.modified_by, s.modified_on, s.repeat_def, s.job_name, s.agent_id, s.agent_group_id " +
					"from dpa_schedule s left join dpa_job_queue b on s.job_queue_id = b.queue_id " +
					RDBMSUtilities.getFiltersClause(con, false, filters);
			// The domain clause is built against the SQL so far, which already includes the filter
			// clause.
			dml += RDBMSUtilities.getDomainWhereClause(listDv, dml, true, "s");
            if (agentId > -1)
	            dml += " and s.agent_id=?";
			if (agentGroupId > -1)
    	        dml += " and s.agent_group_id=?";
			dml += " order by ";
			// Sorting by schedule_name uses the lowercase copy, so the order ignores case; any
			// other column is used as given.
			if ("schedule_name".equalsIgnoreCase(sortColumn))
				dml += "schedule_name_lc";
			else
				dml += sortColumn;
			dml += " " + sortDirection.getCode();
			stmt = con.prepareStatement(dml);
			// The page size is passed to the driver as a fetch-size hint.
			stmt.setFetchSize(pageSize);

			// Parameters are bound in the order their clauses were appended: filters, then
			// domains, then agent, then agent group. Each helper returns the last position it
			// used.
			col = RDBMSUtilities.setFilterParameters(col, stmt, filters);
			col = RDBMSUtilities.addDomainParameters(col, stmt, listDv);

            if (agentId > -1)
            	stmt.setInt(++col, agentId);
			if (agentGroupId > -1)
            	stmt.setInt(++col, agentGroupId);

			ResultSet rs = stmt.executeQuery();
			List resultList = new ArrayList(pageSize);
			// For example, currentIndex 40 and pageSize 20 skip rows 0 to 39 and return rows 40 to
			// 59. The loop stops there, so later rows are never mapped.
			int j = 0;
			int k = 0;
			while (rs.next())
			{
				if (j++ < currentIndex)
					continue;
				resultList.add(currentRowToJobVO(rs));
				if (++k >= pageSize) break;
			}
			return resultList;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Builds the same filter, domain and agent conditions as search, without ordering or paging,
	 * so its total matches the rows search pages through.
	 */
	protected static int searchCount(Connection con, List<BaseFilter> filters, List<DomainVO> listDv, int agentId, int agentGroupId)  throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			String dml = "select count(*) from dpa_schedule s left join dpa_job_queue b on s.job_queue_id = b.queue_id " +
					RDBMSUtilities.getFiltersClause(con, false, filters);
			dml += RDBMSUtilities.getDomainWhereClause(listDv, dml, true, "s");
            if (agentId > -1)
	            dml += " and s.agent_id=?";
			if (agentGroupId > -1)
            	dml += " and s.agent_group_id=?";
			stmt = con.prepareStatement(dml);

			int col = 0;
			col = RDBMSUtilities.setFilterParameters(col, stmt, filters);
			col = RDBMSUtilities.addDomainParameters(col, stmt, listDv);

            if (agentId > -1)
            	stmt.setInt(++col, agentId);
			if (agentGroupId > -1)
            	stmt.setInt(++col, agentGroupId);

			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
			throw new NoDataFoundException("Nothing to count.");
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Maps one row of the search select list in its exact column order. The queue name comes from
	 * the left join and is null when the schedule's queue has no dpa_job_queue row.
	 */
	private static ScheduledJobVO currentRowToJobVO(ResultSet rs) throws SQLException, IOException
	{
		ScheduledJobVO sjvo = new ScheduledJobVO();
		int col = 0;
		sjvo.setId(rs.getInt(++col));
		sjvo.setName(rs.getString(++col));
		sjvo.setDescription(rs.getString(++col));
		sjvo.setJobQueueId(rs.getInt(++col));
		sjvo.setJobQueueName(rs.getString(++col));
		DomainVO dv = DomainWorker.getDomain(rs.getInt(++col));
		sjvo.setProjectLocation(new ProjectLocation(rs.getString(++col), dv));
		sjvo.setRunUser(rs.getString(++col));
		sjvo.setQueuePriority(rs.getInt(++col));
		sjvo.setRunPriority(rs.getInt(++col));
		sjvo.setTriggerDefinition(rs.getString(++col));
		sjvo.setTriggerState(rs.getString(++col));
		sjvo.setPreviousFireTime(rs.getLong(++col));
		sjvo.setNextFireTime(rs.getLong(++col));
		sjvo.setOriginalNextFireTime(rs.getLong(++col));
		int i = rs.getInt(++col);
		if (rs.wasNull()) sjvo.setCalendarId(-1);
		else sjvo.setCalendarId(i);
		sjvo.setHolidayRule(rs.getString(++col));
		sjvo.setNumFires(rs.getInt(++col));
		sjvo.setNumMisfires(rs.getInt(++col));
		sjvo.setCreatedBy(rs.getString(++col));
		sjvo.setCreatedOn(rs.getTimestamp(++col));
		sjvo.setModifiedBy(rs.getString(++col));
		sjvo.setModifiedOn(rs.getTimestamp(++col));
		sjvo.setRepeatDefinition(rs.getString(++col));
		sjvo.setJobName(rs.getString(++col));
		sjvo.setAgentId(rs.getInt(++col));
		sjvo.setAgentGroupId(rs.getInt(++col));
		sjvo.setDomain(dv);

		return sjvo;
	}

	/**
	 * Lists schedules run by the given user, ordered by name, lowercasing both sides so case is
	 * ignored. Only summary columns, the domain and the agent ids are set. A null userName fails
	 * at toLowerCase and is rethrown as DAOException.
	 */
	protected static List<ScheduledJobVO> getSchedulesByUser (Connection con, String userName) throws DAOException
	{
		PreparedStatement st = null;
		try
		{
			int col = 0;
			st = con.prepareStatement("select schedule_id, schedule_name, " +
					"schedule_desc, trigger_state, modified_on, modified_by, domain_id, agent_id, agent_group_id " +
					"from dpa_schedule where lower(run_user)=? order by schedule_name");
			st.setString(++col, userName.toLowerCase());
			ResultSet rs = st.executeQuery();
			List scheds = new ArrayList();
			while (rs.next())
			{
				col = 0;
				ScheduledJobVO vo = new ScheduledJobVO();
				vo.setId(rs.getInt(++col));
				vo.setName(rs.getString(++col));
				vo.setDescription(rs.getString(++col));
				vo.setTriggerState(rs.getString(++col));
				vo.setModifiedOn(rs.getTimestamp(++col));
				vo.setModifiedBy(rs.getString(++col));
				vo.setDomain(DomainWorker.getDomain(rs.getInt(++col)));
   				vo.setAgentId(rs.getInt(++col));
				vo.setAgentGroupId(rs.getInt(++col));
				scheds.add(vo);
			}
			return scheds;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(st);
		}
	}

	/**
	 * Lists local schedules (agent_id and agent_group_id both 0) whose project location matches
	 * regardless of case, narrowed by the domain clause built from dv. Only summary columns and
	 * the domain are set.
	 */
	protected static List<ScheduledJobVO> getSchedulesByProjectLocation (Connection con, String projectLocation, DomainVO dv) throws DAOException
	{
		PreparedStatement st = null;
		try
		{
			int col = 0;
			st = con.prepareStatement("select schedule_id, schedule_name, schedule_desc, trigger_state, "+
					"modified_on, modified_by, domain_id from dpa_schedule where lower(proj_loc)=? and agent_id=0 and agent_group_id=0 " +
					RDBMSUtilities.getDomainWhereClause(dv, true, false) + "order by schedule_name");
			st.setString(++col, projectLocation.toLowerCase());
			ResultSet rs = st.executeQuery();
			List scheds = new ArrayList();
			while (rs.next())
			{
				col = 0;
				ScheduledJobVO vo = new ScheduledJobVO();
				vo.setId(rs.getInt(++col));
				vo.setName(rs.getString(++col));
				vo.setDescription(rs.getString(++col));
				vo.setTriggerState(rs.getString(++col));
				vo.setModifiedOn(rs.getTimestamp(++col));
				vo.setModifiedBy(rs.getString(++col));
				vo.setDomain(DomainWorker.getDomain(rs.getInt(++col)));
				scheds.add(vo);
			}
			return scheds;
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(st);
		}
	}

	/**
	 * Sets the stored password on every schedule whose run user matches runUser regardless of case
	 * and returns the number of rows changed; for example, "ADMIN" also updates rows stored as
	 * "admin".
	 */
	protected static int updateUserPassword (Connection con, String runUser, String password, String modifiedBy) throws DAOException
	{
		PreparedStatement st = null;
		int rowCount = 0;
		try
		{
			st = con.prepareStatement("update dpa_schedule " +
					"set user_password=?, modified_by=lower(?), modified_on=current_timestamp where lower(run_user)=?");
			int col = 0;
			st.setString(++col, password);
			st.setString(++col, modifiedBy);
			st.setString(++col, runUser.toLowerCase());
			rowCount = st.executeUpdate();
		}
		catch(Throwable ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(st);
		}

		return rowCount;
	}

	/**
	 * Moves every schedule of one agent and agent group pair into another domain. Only
	 * SQLException is wrapped here; other exceptions reach the caller unchanged.
	 */
	protected static void switchDomain(Connection con, int agentId, int agentGroupId, int domainId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
	    {
			int col = 0;
			stmt = con.prepareStatement("update dpa_schedule set domain_id=? where agent_id=? and agent_group_id=?");
			stmt.setInt(++col, domainId);
			stmt.setInt(++col, agentId);
			stmt.setInt(++col, agentGroupId);
			stmt.executeUpdate();
	    }
	    catch (SQLException ex)
	    {
	    	throw new DAOException(ex);
	    }
	    finally
	    {
	    	RDBMSDataSource.closeStatement(stmt);
	    }
	}
}
