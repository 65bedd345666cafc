package com.evtenia.ga.core.job;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.dpa.logging.JobExceptionLogger;
import com.evtenia.dpa.scheduler.RepetitionRule;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.data.db.job.ExecutionGroupVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.data.db.job.ResolvedStatus;
import com.evtenia.ga.data.db.project.CompletedJobsByProjectVO;
import com.evtenia.ga.projects.JobBarChartItem;
import com.evtenia.ga.projects.JobStats;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.ui.admin.dashboard.JobBarChartByType;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Service class used to abstract the Java API for accessing job maintenance functionality.
 * This allows other controllers to easily submit jobs and monitor activity on these jobs
 * at the agents and throughout the system.
 */
public class JobAPI {
	/**
	 * Each method here delegates to a single controller call; controller methods are protected, so
	 * code outside this package reaches them through this class.
	 */
	public static List<ActiveJobVO> getActiveJobs()	throws DAOException	{
		return ActiveJobController.getJobs();
	}

	public static List<ActiveJobVO> getActiveJobs(UserSession userSession, String user, String systemName,
			int jobQueueId, List<DomainVO> domains, int agentId, int agentGroupId) throws DAOException {
		return ActiveJobController.getJobs(userSession, user, systemName, jobQueueId, domains, agentId, agentGroupId);
	}

	public static ActiveJobVO getActiveJobDetails(UserSession userSession, ActiveJobVO vo) throws DAOException {
		// Only the id of the passed object is used; vo must not be null.
		return ActiveJobController.getJobDetails(userSession, vo.getId());
	}

	public static ActiveJobSearchResults search(UserSession userSession, ActiveJobSearchRequest searchRequest) throws DAOException 	{
		return ActiveJobController.search(userSession, searchRequest);
	}

	public static int getActiveBatchJobCount(UserSession session, String systemName) throws DAOException {
		return ActiveJobController.getActiveBatchJobCount(session, systemName);
	}

	public static int getActiveBatchJobCount(UserSession session) throws DAOException {
		return ActiveJobController.getActiveBatchJobCount(session);
	}

	public static int getActiveBatchJobCount(UserSession session, int jobQueueId, List<DomainVO> domains) throws DAOException {
		return ActiveJobController.getActiveBatchJobCount(session, jobQueueId, domains);
	}

	public static void insertActiveJob(UserSession session, ActiveJobVO jobVo) throws DAOException {
		ActiveJobController.insert(session, jobVo);		
	}

	/**
	 * Deleting an active job is the only active-job change that commits or rolls back as one unit.
	 */
	public static int deleteActiveJob(UserSession session, long jobId) throws DAOException {
		return ActiveJobController.delete(session, jobId);
	}

	public static int updateHeld(UserSession session, long jobId, boolean held) throws DAOException	{
		return ActiveJobController.updateHeld(session, jobId, held);
	}

	public static int updateExceptionCount(UserSession session, long jobId, int numberOfExceptions)
		throws DAOException	{
		return ActiveJobController.updateExceptionCount(session, jobId, numberOfExceptions);
	}

	public static long getRunningJobId(UserSession session, long jobId, int jobQueueId) throws DAOException	{
		return ActiveJobController.getRunningJobId(session, jobId, jobQueueId);
	}

	public static ActiveJobVO getJobDetails(UserSession session, long jobId) throws DAOException	{
		return ActiveJobController.getJobDetails(session, jobId);
	}

	
	
	
	/**
	 * The queued-job methods route to QueuedJobController, and completed-job methods route to
	 * CompletedJobController, so the active, queued and completed stores are kept apart.
	 */
	public static List<QueuedJobVO> getQueuedJobs(UserSession session, long jobQueueId, boolean isRepeatingQueue,
			String user, String systemName, int offset, int itemsPerPage) throws DAOException {
		return QueuedJobController.getJobs(session, jobQueueId, isRepeatingQueue, user, systemName, offset, itemsPerPage);
	}
	
	public static QueuedJobVO getQueuedJobDetails(UserSession session, QueuedJobVO vo) throws DAOException {
		return QueuedJobController.getJobDetails(session, vo);
	}

	public static QueuedJobSearchResults search(QueuedJobSearchRequest searchRequest) throws DAOException	{
		return QueuedJobController.search(searchRequest);
	}

	public static QueuedJobSearchResults search(UserSession session, RepeatableQueuedJobSearchRequest request)
		throws DAOException {
		return QueuedJobController.search(session, request);
	}

	/**
	 * This overload is chosen by the request type; active, queued and completed searches all share
	 * the name search.
	 */
	public static CompletedJobSearchResults search(CompletedJobSearchRequest searchRequest) throws DAOException	{
		return CompletedJobController.search(searchRequest);
	}
	
	public static void insertQueuedJob(UserSession session, QueuedJobVO jobVo) throws DAOException {
		QueuedJobController.insert(session, jobVo);		
	}

	public static int deleteQueuedJob(UserSession session, QueuedJobVO jobVo) throws DAOException {
		return QueuedJobController.delete(session, jobVo);
	}

	public static int deleteQueuedJob(UserSession session, long jobId) throws DAOException {
		return QueuedJobController.delete(session, jobId);
	}

	public static int deleteJobsInQueue(UserSession session, int queueId) throws DAOException {
		return QueuedJobController.deleteJobsInQueue(session, queueId);
	}

	public static int getQueuedJobCount(UserSession session, int directoryId, List<DomainVO> domains)
			throws DAOException {
		return QueuedJobController.getQueuedJobCount(session, directoryId, domains);
	}

	public static int getRepeatableQueuedJobCount(UserSession session, int jobQueueId)
		throws DAOException {
		return QueuedJobController.getRepeatableJobCount(session, jobQueueId);
	}

	public static JobVO getDetails(UserSession session, JobVO vo) throws DAOException {
		return CompletedJobController.getDetails(session, vo);
	}

	public static void insertCompletedJob(UserSession session, JobVO jobVo) throws DAOException {
		CompletedJobController.insert(session, jobVo);		
	}

	public static int updateSystem(UserSession session, long queuedJobId, String systemName) throws DAOException {
		return QueuedJobController.updateSystem(session, queuedJobId, systemName);
	}

	
	/**
	 * Retrieves job execution activity over a specific period of time.
	 * @param userSession
	 * @param dateRange
	 * @param systemName
	 * @param domains
	 * @return
	 * @throws DAOException
	 */
	public static JobStats getJobStats(UserSession userSession, DateRange dateRange, String systemName, 
			List<DomainVO> domains) throws DAOException {
		return JobController.getJobStats(userSession, dateRange, systemName, domains);
	}

	/**
	 * Retrieve the current status of a completed job.
	 * @param jobId
	 * @return
	 * @throws DAOException
	 */
	public static JobVO getJobStatus(long jobId) throws DAOException {
		return JobController.getJobStatus(jobId);
	}

	/**
	 * Retrieve a list of all paths to job log files that exist on agents which exceed the purge cutoff time
	 * for a system.
	 * 
	 * @param cutoffTime
	 * @return
	 * @throws DAOException
	 */
	public static Map<Long, String> getPurgeableJobLogLocations(Timestamp cutoffTime) throws DAOException {
		return CompletedJobController.getPurgeableJobLogLocations(cutoffTime);
	}

	
	/**
	 * Purge all jobs from the system that completed before the cutoff time.  This does not remove
	 * the associated log files on the remote agent servers.
	 * 
	 * @param cutoffTime
	 * @return
	 * @throws DAOException
	 */
	public static int purgeJobs(Timestamp cutoffTime) throws DAOException {
		return CompletedJobController.purgeJobs(cutoffTime);
	}

	
	/**
	 * Update the job resolution for a specific job record.
	 * 
	 * @param jobId
	 * @param resolvedBy
	 * @param resolvedStatus
	 * @param jobNotes
	 * @return
	 * @throws DAOException
	 */
	public static int updateResolution(long jobId, String resolvedBy, ResolvedStatus resolvedStatus,
			String jobNotes) throws DAOException {
		return CompletedJobController.updateResolution(jobId, resolvedBy, resolvedStatus, jobNotes);
	}

	/**
	 * Update the comments field with user notes on a specific job
	 * or job queue directory.
	 * 
	 * @param jobId
	 * @param jobNotes
	 * @return
	 * @throws DAOException
	 */
	public static int updateJobNotes(long jobId, String jobNotes) throws DAOException {
		return CompletedJobController.updateJobNotes(jobId, jobNotes);
	}

	public static List<JobBarChartItem> getJobCount(UserSession userSession, Timestamp startTime,
			Timestamp endTime, JobBarChartByType graphBy, String systemName, String[] statusCodes,
			List<DomainVO> domains, boolean lazyCounting) throws DAOException {
		return JobController.getJobCount(userSession, startTime, endTime, graphBy, systemName, statusCodes,
				domains, lazyCounting);
	}

	public static List<JobVO> getRecentCompletedJobs(int maxJobs, String systemName, String[] statusCodes, List<DomainVO> domains) 
	throws DAOException {
		return CompletedJobController.getRecentCompletedJobs(maxJobs, systemName, statusCodes, domains);
	}

	public static List<JobVO> getUnresolvedJobs(int maxJobs, String systemName, String[] statusCodes,
			Timestamp startTime, Timestamp endTime, List<DomainVO> domains) throws DAOException {
		return CompletedJobController.getUnresolvedJobs(maxJobs, systemName, statusCodes, startTime, endTime, domains);
	}

	/**
	 * Active and completed exception counts are read from different tables, so the caller must
	 * know which state the job is in.
	 */
	public static int getActiveJobExceptionCount(UserSession session, long jobId)
			throws DAOException {
		return ActiveJobController.getExceptionCount(session, jobId);
	}

	public static int getCompletedJobExceptionCount(UserSession session, long jobId)
			throws DAOException {
		return CompletedJobController.getExceptionCount(session, jobId);
	}

	public static List<CompletedJobsByProjectVO> getProjectExecutionActivity(Timestamp startTime, Timestamp endTime,
			List<DomainVO> domains) throws DAOException {
		return JobController.getProjectExecutionActivity(startTime, endTime, domains);
	}

	public static void updateJobAsActive(long jobId, long startTime, int projectId)	throws DAOException {
		JobController.updateJobAsActive(jobId, startTime, projectId);
	}

	public static boolean updateJobAsCompleted(long jobId, long endTime, String status, String repeatDefinition, 
			long repeatEndTime, String onSuccessEmails, boolean onSuccessAttachJobLog, String onFailureEmails, 
			boolean onFailureAttachJobLog, String encodedMessageAuthenticationCode)	throws DAOException {
		return JobController.updateJobAsCompleted(jobId, endTime, status, repeatDefinition, repeatEndTime,
				onSuccessEmails, onSuccessAttachJobLog, onFailureEmails, onFailureAttachJobLog, encodedMessageAuthenticationCode);
	}

	public static void updateJobAsFailedToSubmit(int projectId, long jobId, JobRunMode runMode, long startTime,
			long endTime, String status, String remarks, RepetitionRule repetitionRule, 
			String onSuccessEmails, boolean onSuccessAttachJobLog, String onFailureEmails, boolean onFailureAttachJobLog, String encodedMessageAuthenticationCode)
			throws DAOException {
		JobController.updateJobAsFailedToSubmit(projectId, jobId, runMode, startTime, endTime, status,
				remarks, repetitionRule, onSuccessEmails, onSuccessAttachJobLog, onFailureEmails, onFailureAttachJobLog, encodedMessageAuthenticationCode);
	}

	/**
	 * Insert a new execution group record which tracks any retry attempts made on a job.
	 * 
	 * @param egVO
	 * @throws DAOException
	 */
	public static void insertExecutionGroup(ExecutionGroupVO egVO) throws DAOException {
		JobController.insertExecutionGroup(egVO);
	}

	/**
	 * Remove old execution group records from the system.
	 * 
	 * @param cutoffTime
	 * @return
	 * @throws DAOException
	 */
	public static int purgeExecutionGroupRecords(Timestamp cutoffTime) throws DAOException {
		return JobController.purgeExecutionGroupRecords(cutoffTime);
	}

	/**
	 * Updates the pending job ID's that will run on an agent server that could not be located
	 * previously to a failed state.
	 */
	public static void updateUnknownAgentJobs(long[] knownAgentIds) {
		// This method declares no checked exception, unlike the other update methods here.
		JobController.updateUnknownAgentJobs(knownAgentIds);
	}

	/**
	 * Submit a job that was recently added for execution on the system.
	 * @param jobId
	 * @return
	 * @throws DAOException
	 */
	public static Job processQueuedJob(long jobId) throws DAOException {
		return JobController.processQueuedJob(jobId);
	}

	/**
	 * Create an empty file for a job where execution output can be redirected.
	 * @param startTime
	 * @param jobId
	 * @return
	 */
	public static File initializeJobLogFile(long startTime, long jobId) {
		return JobController.initializeJobLogFile(startTime, jobId);
	}

	/**
	 * Create a logger for a job used to record any error messages that occur while
	 * processing any downstream steps.
	 * 
	 * @param logFile
	 * @param jobId
	 * @return
	 */
	public static JobExceptionLogger initializeJobExceptionLogger(File logFile, long jobId) {
		return JobController.initializeJobExceptionLogger(logFile, jobId);
	}

}
