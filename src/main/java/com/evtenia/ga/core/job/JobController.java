/*
 * Moves jobs through their database lifecycle, from queued row to active row to completed archive
 * row, and answers dashboard queries about job counts and status. A queued row becomes active
 * either through processQueuedJob, which also builds the runtime Job and opens its logs, or
 * through updateJobAsActive. An active row is later archived by updateJobAsCompleted, which also
 * writes the job log footer, resubmits repeating scheduler jobs and sends scheduler notifications.
 * Methods that move job rows open a connection with getConnection(false) and commit explicitly
 * once all steps succeed. The private overloads work on the caller's connection and never commit.
 * Job logs live in a per-day folder under the configured logs directory, named from the job's
 * start time.
 */
package com.evtenia.ga.core.job;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.DPAConstants;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.dpa.dao.JobType;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.logging.FileLogger;
import com.evtenia.dpa.logging.JobExceptionLogger;
import com.evtenia.dpa.logging.LogEvent;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.dpa.scheduler.RepetitionRule;
import com.evtenia.dpa.scheduler.RepetitionRuleType;
import com.evtenia.dpa.scheduler.RepetitionRuleUtilities;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.category.CategoryWorker;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.jobqueue.JobQueueWorker;
import com.evtenia.ga.core.monitors.MonitorWorker;
import com.evtenia.ga.core.project.ProjectWorker;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentGroupDAO;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.ActiveJobDAO;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.data.db.job.ExecutionGroupDAO;
import com.evtenia.ga.data.db.job.ExecutionGroupVO;
import com.evtenia.ga.data.db.job.JobDAO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.job.QueuedJobDAO;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.project.CompletedJobsByProjectVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.JobBarChartItem;
import com.evtenia.ga.projects.JobStats;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.projects.runtime.RuntimeMessages;
import com.evtenia.ga.projects.runtime.ScheduledJob;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.dashboard.JobBarChartByType;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static and the class keeps no state besides the logger, so calls share data only
 * through the database and the job log files.
 */
public class JobController {

	private static Logger LOGGER = LoggerFactory.getLogger(JobController.class);

	/**
	 * Combines two queries on one connection. The cancelled, failed and successful counts come
	 * from completed jobs inside the date range, while the active count comes from the current
	 * active jobs and ignores the range.
	 */
	protected static JobStats getJobStats(UserSession _session, DateRange _dateRange, String _sourceType, List<DomainVO> _domains) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			JobStats stats = new JobStats();

			JobStats completedStats = JobDAO.getCompletedJobStats(con, _dateRange.getStartTime(), _dateRange.getEndTime(), _sourceType, _domains);
			stats.setCancelled(completedStats.getCancelled());
			stats.setFailed(completedStats.getFailed());
			stats.setSuccessful(completedStats.getSuccessful());

			// The variable is reused for the active-job query, and only its active count is copied
			// into the result.
			completedStats = ActiveJobDAO.getActiveJobStats(con, _sourceType, _domains);
			stats.setActive(completedStats.getActive());

			return stats;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Dispatches on the bucket type to the matching JobDAO count query and passes every filter
	 * through unchanged. A type outside the four cases ends in a DAOException rather than an empty
	 * list.
	 */
	protected static List<JobBarChartItem> getJobCount(UserSession _session, Timestamp _ds, Timestamp _de, JobBarChartByType _type, String _stype,
			String[] _status, List<DomainVO> _domains, boolean _f) throws DAOException {
		switch (_type) {
		case DAY_OF_MONTH: return JobDAO.getJobCountByDayOfMonth(_ds, _de, _stype, _status, _domains, _f);
		case DAY_OF_WEEK:  return JobDAO.getJobCountByDayOfWeek(_ds, _de, _stype, _status, _domains, _f);
		case MONTH:        return JobDAO.getJobCountByMonth(_ds, _de, _stype, _status, _domains, _f);
		case HOUR:         return JobDAO.getJobCountByHour(_ds, _de, _stype, _status, _domains, _f);
		default:           throw new DAOException("Unreconigzed JobBarChartByType");
		}
	}

	/**
	 * Pure pass-through; no connection is opened here.
	 */
	protected static List<CompletedJobsByProjectVO> getProjectExecutionActivity(Timestamp _ds, Timestamp _de, List<DomainVO> _domains) throws DAOException{
		return JobDAO.getProjectExecutionActivity(_ds, _de, _domains);
	}

	/**
	 * Checks the completed archive first, then the active jobs, then the queue. Only a completed
	 * hit returns full details. Active and queued hits return a JobVO holding just the id, domain,
	 * run user and a status code. If the id is in none of the three tables, the failure from the
	 * queue lookup propagates to the caller.
	 */
	protected static JobVO getJobStatus(long _id) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			JobVO job = new JobVO();
			job.setId(_id);
			try {
				return JobDAO.getDetails(con, job);
			}catch (NoDataFoundException e) {

				//Let's check if active
				try {
					ActiveJobVO activeJob = new ActiveJobVO();
					activeJob.setId(_id);
					activeJob = ActiveJobDAO.getJobDetails(con, _id);
					job.setDomain(activeJob.getDomain());
					job.setRunUser(activeJob.getRunUser());
					// A held active job reports PAUSED instead of ACTIVE, so the dashboard can
					// tell suspended jobs from running ones.
					if (activeJob.isHeld()){
						job.setStatus(JobStatusCode.PAUSED.getCode());
					} else {
						job.setStatus(JobStatusCode.ACTIVE.getCode());
					}
				} catch(NoDataFoundException e1){

					//Let's check for a queued job
					QueuedJobVO queuedJob = new QueuedJobVO();
					queuedJob.setId(_id);
					queuedJob = QueuedJobDAO.getQueuedJob(con, _id);
					job.setDomain(queuedJob.getDomain());
					job.setRunUser(queuedJob.getRunUser());
					job.setStatus(JobStatusCode.QUEUED.getCode());
				}
			}
			return job;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Runs the queue-to-active move as its own transaction. It commits on success, rolls back and
	 * rethrows on DAOException, and closes the connection in every case.
	 */
	protected static void updateJobAsActive(final long _jobid, long _stime, int _projectId) throws DAOException {
		Connection con;
		con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			updateJobAsActive(con, _jobid, _stime, _projectId);
			RDBMSDataSource.commit(con);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Transactional wrapper around the private archive step. Remarks are passed as null, so no
	 * ERROR line is added to the job log. The result is true when the archived job has a positive
	 * agent group id.
	 */
	protected static boolean updateJobAsCompleted(final long _jobid, final long _etime, final String _status, final String _rr,
			final long _endTime, final String _onSuccessEmails, boolean _onSuccessAttachJobLog, final String _onFailureEmails,
			boolean _onFailureAttachJobLog, final String _encodedMessageAuthenticationCode) throws DAOException {
		Connection con = null;
		boolean isAgentJob;
		try {
			con = RDBMSDataSource.getConnection(false);
			isAgentJob = updateJobAsCompleted(con, _jobid, _etime, _status, null, _rr, _endTime, _onSuccessEmails,
					_onSuccessAttachJobLog, _onFailureEmails, _onFailureAttachJobLog, _encodedMessageAuthenticationCode);
			RDBMSDataSource.commit(con);
		} catch (final DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return isAgentJob;
	}

	/**
	 * Cancels each listed job at the current time, committing per job so that one failure rolls
	 * back only that job and the loop moves on. Errors are logged, never thrown. The agent
	 * notification at the end is sent even when the connection could not be opened. The
	 * five-argument archive overload is used, so no log footer, resubmission or scheduler
	 * notification happens here.
	 */
	protected static void updateUnknownAgentJobs(final long[] _jobIds) {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			for (final long jobId : _jobIds) {
				try {
					final JobVO job = updateJobAsCompleted(con, jobId, System.currentTimeMillis(), JobStatusCode.CANCELED.getCode(), null);
					// The monitor update runs on the same connection before the commit, so it is
					// committed or rolled back together with the status change.
					if (job.getSubmitSource() == SubmitSourceType.AGENTMONITOR) {
						MonitorWorker.agentMonitorFinished(con, job.getAgentId(), job.getSubmitSourceId());
					}
					// This is the plain JDBC commit, which is why SQLException is caught alongside
					// DAOException.
					con.commit();
				} catch (DAOException | SQLException e) {
					LOGGER.error("Unable to update unknown agent job: " + e.getMessage(), e);
					RDBMSDataSource.rollback(con);
				}
			}
		} catch (final DAOException e) {
			LOGGER.error("Unable to update unknown agent job: " + e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		SystemWorkerDispatcher.agentNotification();
	}

	/**
	 * These job updates are done when there was a problem with executing the job.  A batch job
	 * is first moved from the queue to the active jobs, then every job is moved to the completed
	 * job archive with the given status and remarks.
	 * @throws DAOException
	 */
	protected static void updateJobAsFailedToSubmit(final int _projectId, final long _jobId, final JobRunMode _runMode, final long _st,
			final long _et, final String _status, final String _remarks, final RepetitionRule _rr, final String _onSuccessEmails,
			boolean _onSuccessAttachJobLog, final String _onFailureEmails,
			boolean _onFailureAttachJobLog, final String _encodedMessageAuthenticationCode ) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			// For non-batch runs rr stays null and endTime stays -1. With an empty rr, the archive
			// step builds no repetition rule and skips resubmission.
			String rr = null;
			long endTime = -1;
			// A batch job is still in the queue, so it must become active first for the archive
			// step to find it. _rr is dereferenced here, so batch callers must supply a rule.
			if (_runMode == JobRunMode.BATCH) {
				updateJobAsActive(con, _jobId, _st, _projectId);
				rr = _rr.getDefinition();
				endTime = _rr.getEndTime();
			}

			updateJobAsCompleted(con, _jobId, _et, _status, _remarks, rr, endTime, _onSuccessEmails,
					_onSuccessAttachJobLog, _onFailureEmails, _onFailureAttachJobLog, _encodedMessageAuthenticationCode);
			RDBMSDataSource.commit(con);
		} catch (final DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Uses a default connection and no explicit commit, unlike the job-state writers above.
	 */
	protected static void insertExecutionGroup(final ExecutionGroupVO _value) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			ExecutionGroupDAO.insert(con, _value);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Returns the count reported by ExecutionGroupDAO.purgeRecords for the given purge date.
	 */
	protected static int purgeExecutionGroupRecords(final Timestamp _purgeDate) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return ExecutionGroupDAO.purgeRecords(con, _purgeDate);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Wraps one text line as a LogMessage of the given type and sends it to the logger as a
	 * LogEvent whose source is that same logger. Every caller opens the logger first.
	 */
	private static void log(final FileLogger _logger, final MessageType _mt, final String _value) {
		final LogMessage message = new LogMessage(_mt, _value);
		_logger.log(new LogEvent(_logger, message));
	}

	/**
	 * Moves a queued row to the active table on the caller's connection and then writes the job
	 * log header. The log path is the logs directory, then a folder named by the ISO date of
	 * _stime, then the job id plus the configured extension. For example, job 42 with extension
	 * .log becomes 42.log in its start day's folder. The queued row is read first because most
	 * active fields are copied from it, and the run mode is always BATCH.
	 */
	private static void updateJobAsActive(final Connection _conn, final long _jobid, final long _stime, final int _projectId) throws DAOException {

		QueuedJobVO queuedJob = QueuedJobDAO.getQueuedJob(_conn, _jobid);

		final File path = LogManagerSettings.getInstance().getLogsDirectory();
		final File dir = new File(path, DPAConstants.getISODateFormatter().format(new Date(_stime)));
		// Creates the day folder on first use so that the FileLogger below can open a file inside
		// it.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		final String extension = LogManagerSettings.getInstance().getJobLogExtension();
		final File logFile = new File(dir, _jobid + extension);

		ActiveJobVO job = new ActiveJobVO();
		job.setId(_jobid);
		job.setProjectId(_projectId);
		ProjectLocation projectLocation = new ProjectLocation(queuedJob.getProjectLocation(), queuedJob.getDomain());
		job.setProjectName(projectLocation.getName());
		job.setProjectFolder(projectLocation.getFolder());
		job.setJobQueueId(queuedJob.getJobQueueId());
		job.setJobQueueName(queuedJob.getJobQueueName());
		job.setRunUser(queuedJob.getRunUser());
		job.setQueuePriority(queuedJob.getQueuePriority());
		job.setRunPriority(queuedJob.getRunPriority());
		job.setRunMode(JobRunMode.BATCH);
		job.setSubmitTime(queuedJob.getSubmitTime());
		job.setStartTime(new Timestamp(_stime));
		job.setLogLocation(logFile.getAbsolutePath());
		job.setSystemName(SystemInfo.getName());
		job.setJobName(queuedJob.getJobName());
		job.setSubmitSource(queuedJob.getSubmitSource());
		job.setSubmitSourceId(queuedJob.getSubmitSourceId());
		job.setSubmitSourceName(queuedJob.getSubmitSourceName());
		job.setDomain(queuedJob.getDomain());
		job.setAgentId(queuedJob.getAgentId());
		job.setAgentGroupId(queuedJob.getAgentGroupId());
		job.setExecutionId(queuedJob.getExecutionId());

		// Insert comes before delete, both uncommitted on the caller's connection. A failure in
		// either lets the caller roll back the pair, leaving the job still queued.
		ActiveJobDAO.insert(_conn, job);
		QueuedJobDAO.delete(_conn, queuedJob.getId());

		final FileLogger logger = new FileLogger(logFile, true);
		logger.setFormatter(LogManagerSettings.getInstance().getJobLogFormatter());
		// The header records the start time, job number, project location and submitter.
		try{
			logger.open();
			log(logger, MessageType.INFO, ProjectMessages.getJobStartTime(_stime));
			log(logger, MessageType.INFO, ProjectMessages.getJobNumberMessage(_jobid));
			log(logger, MessageType.INFO, ProjectMessages.getJobProjectName(projectLocation.getLocation()));
			log(logger, MessageType.INFO, ProjectMessages.getJobSubmittedByMessage(queuedJob.getSubmitSourceName()));
			log(logger, MessageType.INFO, ProjectMessages.getJobSubmittedFromMessage(queuedJob.getSubmitSource()));
		} finally {
			// Close errors are swallowed, so a failure closing the log cannot make the caller roll
			// back the database move.
			try{
				logger.close();
			} catch(final Exception e) {}
		}
	}


	/**
	 * Archives the job, then drives the follow-up work. When the five-argument overload throws
	 * NoDataFoundException, only the stored status and end time are updated, and the stored
	 * details are reloaded for the steps below. The ScheduledJob built from that record serves
	 * both resubmission and notification.
	 */
	private static boolean updateJobAsCompleted(Connection con, long jobId, long endTime, String status, String remarks, String rr, long _endTime, String onSuccessEmails, boolean onSuccessAttachJobLog, String onFailureEmails, boolean onFailureAttachJobLog, String encodedMessageAuthenticationCode) throws DAOException {
		//Move the active job to the completed jobs; if it is no longer active, update the completed job status

		JobVO job = null;
		try {
			job = updateJobAsCompleted(con, jobId, endTime, status, remarks);
		} catch (NoDataFoundException e) {
			JobDAO.updateJobStatus(con, jobId, new Timestamp(endTime), status);
			job = new JobVO();
			job.setId(jobId);
			job = JobDAO.getDetails(con, job);
		}

		//Let's create the Scheduler Job object for further processing
		ScheduledJob j = constructScheduledJob(con, job, status, rr, _endTime, onSuccessEmails, onSuccessAttachJobLog, onFailureEmails,
				onFailureAttachJobLog, encodedMessageAuthenticationCode, endTime);

		// Only SCHEDULER and AGENTSCHEDULER submissions count as repeating. This flag gates both
		// resubmission and the notification below.
		boolean isRepeating = job.getSubmitSource() == SubmitSourceType.SCHEDULER
				|| job.getSubmitSource() == SubmitSourceType.AGENTSCHEDULER;

		// Resubmission also needs a non-empty rr. constructScheduledJob sets no rule on j when rr
		// starts with the R0 prefix or fails to parse.
		if (isRepeating && !StringUtilities.isEmpty(rr)) {
			repeat(j, status, job.getSubmitSourceName());
		}

		// The log location comes from the row written when the job became active, so the footer
		// lands in the same file as the header.
		File logFile = new File(job.getLogLocation());
		//Log the final details to the job log
		FileLogger logger = new FileLogger(logFile, true);
		logger.setFormatter(LogManagerSettings.getInstance().getJobLogFormatter());
		logger.open();

		// In this class, non-empty remarks come only from updateJobAsFailedToSubmit. The normal
		// completion path passes null, so only the end time is logged.
		if (StringUtilities.isNotEmpty(remarks)) {
			log(logger, MessageType.ERROR, remarks);
		}

		log(logger, MessageType.INFO, ProjectMessages.getJobEndTime(endTime));

		logger.close();

		//Only jobs submitted by a scheduler send a notification
		if (isRepeating) {
			j.setJobLogFile(logFile);
			Scheduler.getInstance().sendNotification(j);
		}

		// A positive agent group id yields true; zero or a negative id yields false.
		return job.getAgentGroupId() > 0;
	}


	/**
	 * Copies the active row into a new completed record, adds end time, duration, status and
	 * remarks, then inserts it and deletes the active row on the same connection. Duration is end
	 * minus start in milliseconds: a start of 1,000,000 and an end of 1,060,000 give 60,000.
	 * Throws NoDataFoundException from the first lookup when the job is not active, and the caller
	 * relies on that.
	 */
	private static JobVO updateJobAsCompleted(Connection con, long jobId, long endTime, String status, String remarks) throws DAOException {
		ActiveJobVO job = ActiveJobDAO.getJobDetails(con, jobId);

		JobVO completedJob = new JobVO();
		completedJob.setId(jobId);
		completedJob.setProjectId(job.getProjectId());
		completedJob.setProjectName(job.getProjectName());
		completedJob.setProjectFolder(job.getProjectFolder());
		completedJob.setJobName(job.getJobName());
		completedJob.setSubmitSource(job.getSubmitSource());
		completedJob.setSubmitSourceId(job.getSubmitSourceId());
		completedJob.setSubmitSourceAltId(job.getSubmitSourceAltId());
		completedJob.setSubmitSourceName(job.getSubmitSourceName());
		completedJob.setRunUser(job.getRunUser());
		completedJob.setQueuePriority(job.getQueuePriority());
		completedJob.setRunPriority(job.getRunPriority());
		completedJob.setRunMode(job.getRunMode());
		completedJob.setSubmitTime(job.getSubmitTime());
		completedJob.setStartTime(job.getStartTime());
		completedJob.setLogLocation(job.getLogLocation());
		completedJob.setDomain(job.getDomain());
		completedJob.setJobQueueName(job.getJobQueueName());
		completedJob.setAgentId(job.getAgentId());
		// Agent and group names are looked up by id on the same connection and stored beside the
		// ids in the archive row.
		completedJob.setAgentName(AgentDAO.getAgentName(con, job.getAgentId()));
		completedJob.setAgentGroupId(job.getAgentGroupId());
		completedJob.setAgentGroupName(AgentGroupDAO.getGroupName(con, job.getAgentGroupId()));
		completedJob.setExceptionCount(job.getExceptionCount());
		// The system name is set only in a cluster; otherwise the field keeps its JobVO default.
		if (SystemInfo.isClusterEnabled()) {
			completedJob.setSystemName(SystemInfo.getName());
		}
		completedJob.setEndTime(new Timestamp(endTime));
		completedJob.setTimeTaken(endTime - completedJob.getStartTime().getTime());
		completedJob.setStatus(status);
		completedJob.setRemarks(remarks);

		JobDAO.insert(con, completedJob);
		ActiveJobDAO.delete(con, jobId);

		return completedJob;
	}

	/**
	 * Rebuilds a ScheduledJob from an archived record for resubmission and notification. Its queue
	 * is a JobQueueVO with id -1 and name "Agent", carrying the job's queue priority. _endTime is
	 * copied onto the repetition rule, while endTime is the job's own finish time. Note that the
	 * call site passes them in that order.
	 */
	private static ScheduledJob constructScheduledJob(Connection con, JobVO job, String status, String rr, long _endTime, String onSuccessEmails, boolean onSuccessAttachJobLog, String onFailureEmails, boolean onFailureAttachJobLog, String encodedMessageAuthenticationCode, long endTime) throws DAOException {
		JobQueueVO jq = new JobQueueVO();
		jq.setId(-1);
		jq.setName("Agent");
		jq.setPriority(job.getQueuePriority());

		// u.getId() is read below without a null check, so the run user must resolve.
		UserVO u = UserAPI.findUser(new SystemSession(), job.getRunUser(), true, true);
		AgentConsoleSession cs = null;
		// The category id is taken from the root category of an AgentConsoleSession. That session
		// is opened for the agent group when the group id is positive, and for the single agent
		// otherwise.
		if (job.getAgentGroupId() > 0) {
			AgentGroupVO agentGroup = AgentGroupDAO.getGroup(con, job.getAgentGroupId(), false);
			cs = new AgentConsoleSession(agentGroup, u.getId());
		} else {
			AgentVO agent = AgentDAO.getAgent(con, job.getAgentId(), false);
			cs = new AgentConsoleSession(agent, u.getId());
		}

		ProjectLocation ploc = new ProjectLocation(job.getProjectFolder(), job.getProjectName(), job.getDomain());
		final ScheduledJob j = new ScheduledJob( job.getId(), jq);
		j.setJobName(job.getJobName());
		j.setCategoryId(cs.getRootCategory().getId());
		j.setSubmitSource(job.getSubmitSource());
		j.setSubmitSourceId(job.getSubmitSourceId());
		j.setSubmitSourceName(job.getSubmitSourceName());
		j.setProjectLocation(ploc);
		j.setRunUserInfo(new RunUserInfo(job.getRunUser(), encodedMessageAuthenticationCode));
		j.setRunPriority(job.getRunPriority());
		j.setQueuePriority(job.getQueuePriority());

		try {
			// Empty and R0 definitions set no rule. A parse error is logged and also sets none, so
			// the job is treated as non-repeating instead of failing the archive.
			if (!StringUtilities.isEmpty(rr) && !rr.startsWith(RepetitionRuleType.R0.toString())) {
				j.setRepetitionRule(RepetitionRuleUtilities.parseRepetitionRule(rr));
				j.getRepetitionRule().setEndTime(_endTime);
			}
		} catch (final ParseException e) {
			final String message = MessageFormat.format(RuntimeMessages.getSystemString("error.repetitionRule"), job.getSubmitSourceName());
			LOGGER.error(message, e);
		}
		j.setOnSuccessEmails(onSuccessEmails);
		j.setOnSuccessAttachJobLog(onSuccessAttachJobLog);
		j.setOnFailureEmails(onFailureEmails);
		j.setOnFailureAttachJobLog(onFailureAttachJobLog);
		j.setDomain(job.getDomain());
		j.setAgentId(job.getAgentId());
		j.setAgentGroupId(job.getAgentGroupId());
		j.setStartTime(job.getStartTime().getTime());
		j.setEndTime(endTime);
		// Status codes are compared as strings. Only "S" avoids the failure exception, and repeat
		// uses the same test.
		if (!status.equals("S")) {
			j.setException(new JobFailedException(job.getId(), "See Agent job log for details."));
		}
		return j;
	}

	/**
	 * Computes the next run from the rule type and resubmits the same ScheduledJob with a delay.
	 * R0 returns at once. R1 passes null to the computation. R2 and R3 pass whether the status was
	 * "S". Any other type computes nothing and just reads the rule's current next time. When that
	 * time is not positive, nothing is submitted and the will-not-repeat message is logged.
	 */
	private static void repeat(final ScheduledJob _job, final String _status, final String _submitSourceName) throws DAOException {
		final RepetitionRule rr = _job.getRepetitionRule();
		long nextRepeatTime = -1;

		if (rr == null) {
			return;
		}

		switch (rr.getType()) {
		case R0:
			return;
		case R1:
			rr.computeNextRepeatTime(null);
			break;
		case R2:
		case R3:
			rr.computeNextRepeatTime(_status.equals("S"));
			break;
		default:
			break;
		}

		nextRepeatTime = rr.getNextRepeatTime();
		if (nextRepeatTime > 0) {
			// For example, a next time 90,000 ms ahead of now gives a delay of 90,000.
			final String timeString = DPASettings.getCurrentSettings().getTimestampFormat().format(nextRepeatTime);
			// The gap is kept as a long, so long gaps such as a monthly schedule keep their full
			// delay. A next time already in the past becomes 0.
			final long delay = Math.max(nextRepeatTime - System.currentTimeMillis(), 0L);
			// The number returned by the submission is reported in the info message together with
			// the formatted next time.
			final long jobNumber = com.evtenia.ga.projects.runtime.Runtime.getInstance().submitWithDelay(_job, delay);
			final String message = MessageFormat.format(RuntimeMessages.getSystemString("info.jobWillRepeat"), _submitSourceName, timeString, String.valueOf(jobNumber));
			LOGGER.info(message);
		} else {
			final String message = MessageFormat.format(RuntimeMessages.getSystemString("info.jobWillNotRepeat"), _submitSourceName);
			LOGGER.info(message);
		}
	}

	/**
	 * Turns one queued row into a runtime Job plus an active row, committing once at the end. The
	 * start time is taken first and drives both the log folder and the active row's start time.
	 * The log file path and the opened exception logger are prepared before any database work. A
	 * failure loading the job queue is only logged, so the job continues with a null queue.
	 */
	protected static Job processQueuedJob(long _id) throws DAOException {
		Connection con = null;
		try {
			long stime = System.currentTimeMillis();
			File ljf = initializeJobLogFile(stime, _id);
			JobExceptionLogger jel = initializeJobExceptionLogger(ljf, _id);

			con = RDBMSDataSource.getConnection(false);

			QueuedJobVO queuedJob = new QueuedJobVO();
			queuedJob.setId(_id);
			queuedJob = QueuedJobDAO.getQueuedJob(con, queuedJob.getId());

			JobQueueVO queue = null;
			try {
				queue = JobQueueWorker.getQueue(queuedJob.getJobQueueId());
			} catch(DAOException e) {
				LOGGER.error("Error retrieving job queue for queued job", e);
			}

			Job job = null;
			// Scheduled and queued-repeating rows become a ScheduledJob carrying their repetition
			// rule and email settings; every other type becomes a plain Job.
			if (queuedJob.getJobType() == JobType.SCHEDULED_JOB || queuedJob.getJobType() == JobType.QUEUED_REPEATING_JOB) {
				job = createScheduledJob(queuedJob, queue);
			} else {
				job = new Job(queuedJob.getId(), queue);
				job.setDomain(queuedJob.getDomain());
			}

			job.setStartTime(stime);
			job.setJobLogFile(ljf);
			job.setJobLogger(jel);
			ProjectLocation cplocation = setJobProperties(job, queuedJob);

			// Caller details are looked up only when the row records a calling job. Failures there
			// are logged and do not stop the job.
			if (queuedJob.getCallerJobId() > 0) {
				setCallerProject(con, job, queuedJob);
			}

			// getRepetitionRule() is dereferenced here, which relies on createScheduledJob having
			// set a rule from the row's repeat definition.
			if (queuedJob.getJobType() == JobType.QUEUED_REPEATING_JOB) {
				((ScheduledJob)job).getRepetitionRule().setEndTime(queuedJob.getEndTime());
			}

			// Look up the project, if it exists, to set its id and category on the job
			ProjectVO projectDetails = null;
			try {
				projectDetails = ProjectWorker.getDetails(con, cplocation.getLocation(), cplocation.getDomain().getRootCategory(), false);
				job.setProjectId(projectDetails.getId());
				job.setCategoryId(projectDetails.getCategoryId());
			} catch(NoDataFoundException e) {
				projectDetails = null;
			}

			//Update database
			ActiveJobVO activeJob = createActiveJobVO(job, queuedJob, stime);

			// Insert and delete are rolled back together on failure, so the row stays queued and
			// the error is rethrown.
			try {
				ActiveJobDAO.insert(con, activeJob);
				QueuedJobDAO.delete(con, queuedJob.getId());
			} catch(DAOException e) {
				RDBMSDataSource.rollback(con);
				LOGGER.error("Failed to convert job ID '" + queuedJob.getId() + "' from the job queue table.", e);
				throw e;
			}

			RDBMSDataSource.commit(con);

			return job;
		} finally {
			RDBMSDataSource.close(con);
		}
	}

	/**
	 * Returns the day folder for stime plus the job id and configured extension, creating the
	 * folder if needed. The log file itself is not created here.
	 */
	protected static File initializeJobLogFile(long stime, long _id) {
		File logDir = getJobLogDir(stime);

		if (!logDir.exists()) {
			logDir.mkdirs();
		}

		return new File(logDir, _id + LogManagerSettings.getInstance().getJobLogExtension());
	}

	/**
	 * Returns an exception logger already opened on the job log file with the configured
	 * formatter. The caller is left to close it.
	 */
	protected static JobExceptionLogger initializeJobExceptionLogger(File _f, long _id) {
		JobExceptionLogger jel = new JobExceptionLogger(_f, _id);
		jel.setFormatter(LogManagerSettings.getInstance().getJobLogFormatter());
		jel.open();
		return jel;
	}

	/**
	 * Builds the same per-day folder as the inline path in the private updateJobAsActive, so both
	 * must change together.
	 */
	private static File getJobLogDir(long stime) {
		return  new File(LogManagerSettings.getInstance().getLogsDirectory(), DPAConstants.getISODateFormatter().format(new Date(stime)));
	}

	/**
	 * Copies the job name, submit source and email settings from the queued row. A rule is set
	 * only for a non-null definition that does not start with R0, and a parse error is logged
	 * instead of thrown.
	 */
	private static Job createScheduledJob(QueuedJobVO _jvo, JobQueueVO _jq) {
		Job job = new ScheduledJob(_jvo.getId(), _jq);
		ScheduledJob sjob = (ScheduledJob)job;
		sjob.setJobName(_jvo.getJobName());
		sjob.setSubmitSource(_jvo.getSubmitSource());
		sjob.setSubmitSourceId(_jvo.getSubmitSourceId());
		sjob.setSubmitSourceName(_jvo.getSubmitSourceName());

		try {
			if (_jvo.getRepeatDefinition() != null && !_jvo.getRepeatDefinition().startsWith(RepetitionRuleType.R0.toString())) {
				sjob.setRepetitionRule(RepetitionRuleUtilities.parseRepetitionRule(_jvo.getRepeatDefinition()));
			}
		} catch (final ParseException e) {
			final String message = MessageFormat.format(RuntimeMessages.getSystemString("error.repetitionRule"), _jvo.getSubmitSourceName());
			LOGGER.error(message, e);
		}

		sjob.setOnSuccessEmails(_jvo.getOnSuccessEmails());
		sjob.setOnSuccessAttachJobLog(_jvo.isOnSuccessAttachJobLog());
		sjob.setOnFailureEmails(_jvo.getOnFailureEmails());
		sjob.setOnFailureAttachJobLog(_jvo.isOnFailureAttachJobLog());
		sjob.setDomain(_jvo.getDomain());
		return job;
	}

	/**
	 * Fills the fields common to every job type from the queued row. It returns the project
	 * location so processQueuedJob can look up the project. Run credentials come from the row's
	 * user and password.
	 */
	private static ProjectLocation setJobProperties(Job job, QueuedJobVO queuedJob) {
		ProjectLocation cplocation = new ProjectLocation(queuedJob.getProjectLocation(), queuedJob.getDomain());
		job.setProjectLocation(cplocation);
		job.setRunUserInfo(new RunUserInfo(queuedJob.getRunUser(), queuedJob.getPassword()));
		job.setEncodedMessageAuthenticationCode(queuedJob.getEncodedMessageAuthenticationCode());
		job.setSubmitTime(queuedJob.getSubmitTime().getTime());
	    job.setQueuePriority(queuedJob.getQueuePriority());
		job.setRunPriority(queuedJob.getRunPriority());
		job.setJobData(queuedJob.getJobData());
		job.setSystemName(SystemInfo.getName());
		job.setJobName(queuedJob.getJobName());
		job.setSubmitSource(queuedJob.getSubmitSource());
		job.setSubmitSourceId(queuedJob.getSubmitSourceId());
		job.setSubmitSourceName(queuedJob.getSubmitSourceName());
		return cplocation;
	}

	/**
	 * Resolves the calling project's full location from its category path and project name. Any
	 * DAOException is logged and swallowed, leaving the caller fields unset.
	 */
	private static void setCallerProject(Connection con, Job job, QueuedJobVO queuedJob) {
		//Set the caller job and project
		try {
			ProjectVO projectVO = new ProjectVO();
			projectVO.setId(queuedJob.getCallerProjectId());
			projectVO = ProjectWorker.getDetails(con, projectVO);
			CategoryVO catVO = new CategoryVO();
			catVO.setId(projectVO.getCategoryId());
			String path = CategoryWorker.getAbsolutePath(con, catVO);
			ProjectLocation loc = new ProjectLocation(path, projectVO.getName(), projectVO.getDomain());
			job.setCallerProjectId(String.valueOf(queuedJob.getCallerJobId()));
			job.setCallerProjectLocation(loc.getLocation());
		} catch (DAOException e) {
			LOGGER.error("Failed to retrieve caller project information", e);

		}
	}

	/**
	 * Maps the prepared Job to an active row with run mode BATCH. Queue id and name are read from
	 * the queued row, which still has them when the queue lookup failed. The start time is stime,
	 * so it matches the log folder's date.
	 */
	private static ActiveJobVO createActiveJobVO(Job job, QueuedJobVO queuedJob, long stime) {
		ActiveJobVO activeJob = new ActiveJobVO();
		activeJob.setId(job.getJobNumber());
		activeJob.setProjectId(job.getProjectId());
		ProjectLocation cplocation = job.getProjectLocation();
		activeJob.setProjectName(cplocation.getName());
		activeJob.setProjectFolder(cplocation.getFolder());
		activeJob.setJobQueueId(queuedJob.getJobQueueId());
		activeJob.setJobQueueName(queuedJob.getJobQueueName());
		activeJob.setRunUser(job.getRunUserInfo().getUsername());
		activeJob.setQueuePriority(job.getQueuePriority());
		activeJob.setRunPriority(job.getRunPriority());
		activeJob.setRunMode(JobRunMode.BATCH);
		activeJob.setSubmitTime(new Timestamp(job.getSubmitTime()));
		activeJob.setStartTime(new Timestamp(stime));
		activeJob.setLogLocation(job.getJobLogLocation());
		activeJob.setSystemName(SystemInfo.getName());
		activeJob.setJobName(job.getJobName());
		activeJob.setSubmitSource(job.getSubmitSource());
		activeJob.setSubmitSourceId(job.getSubmitSourceId());
		activeJob.setSubmitSourceName(job.getSubmitSourceName());
		activeJob.setDomain(job.getDomain());
		return activeJob;
	}
}
