package com.evtenia.ga.projects.runtime;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.SubmitProjectRequest;
import com.evtenia.agent.common.messages.SubmitProjectRequestV2;
import com.evtenia.agent.common.version.ControlPipelineVersion;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.DPAConstants;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.dpa.dao.JobType;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.logging.FileLogger;
import com.evtenia.dpa.logging.JobExceptionLogger;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.dpa.scheduler.RepetitionRule;
import com.evtenia.dpa.scheduler.RepetitionRuleUtilities;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.security.NoAuthorizationException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.util.FileList;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.filesystem.AgentFile;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.job.JobWorker;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.project.JobIDSetListener;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.category.CategoryVariableVO;
import com.evtenia.ga.data.db.category.CategoryVariablesCache;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.data.db.job.ExecutionGroupVO;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Decompiler;
import com.evtenia.ga.projects.JobQueueException;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectBundle;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.runtime.queue.JobNameResolver;
import com.evtenia.ga.projects.runtime.queue.JobQueueResolver;
import com.evtenia.ga.projects.runtime.queue.JobQueueRuntime;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * This class provides the methods needed to run Projects.  Over and above
 * this, the class maintains an in-memory Map of currently executing jobs and
 * is responsible for "registering" jobs as running, when they start and 
 * "unregistering" them when they finish.
 */
public class Runtime
{

	private static Logger LOGGER = LoggerFactory.getLogger(Runtime.class);
	
	private static long REMOTE_JOB_TIMEOUT = 120000;

	/**
	 * Runtime singleton instance
	 */
	private static Runtime instance = null;

	/**
	 * List of currently running jobs.
	 */
	private Map<Long, Job> activeProjects = null;

	/**
	 * ThreadPoolExecutor, used to control threads that run projects.
	 */
	private ProjectExecutorService service = null;
	
	/**
	 * Indicates whether the Runtime has been stated
	 */
	private boolean started = false;
	
	private Runtime()
	{	
	}
	
	/**
    * Starts the {@link Runtime}
    */
	public synchronized void start()
	{
		if (started) {
			return;
		}

	    // The map is wrapped for thread safety. Iterating getActiveProjects or
	    // getActiveProjectsList still needs the caller to synchronise on the map.
	    activeProjects = new HashMap<Long, Job>(10, 0.75f);
	    activeProjects = Collections.synchronizedMap(activeProjects);	
		
		initializeExecutorService();
		started = true;
	}

	private synchronized void initializeExecutorService()
	{
		int poolSize = DPASettings.getCurrentSettings().getRuntimeMaxPoolSize();
        long keepAlive = DPASettings.getCurrentSettings().getRuntimeThreadKeepAliveTime();
        // Core and maximum pool size are the same, so the pool has a fixed size.
        service = new ProjectExecutorService(
				 poolSize,poolSize,keepAlive, TimeUnit.SECONDS);	
        JobQueueRuntime.getInstance().start();

        // Recovering abandoned jobs and restoring repeating jobs is done by the master only, so
        // cluster nodes do not duplicate this work.
        if (ClusterManager.getInstance().isMaster()) {	
        	checkForAbandonedJobs();
        	SystemUtilities.restoreRepeatableJobQueue(null);
        }
	}

	
	/**
     * Retrieves the singleton instance of {@link Runtime}
     * 
     * @return Runtime
     */
    public synchronized static Runtime getInstance() 
	{
		// The method is already synchronized, so the inner double check adds nothing but is
		// harmless.
		if (instance == null) {
			synchronized (Runtime.class) {
				if (instance == null) {
					instance = new Runtime();
				}
			}
		}

		return instance;
	}
    
	/**
	 * Shuts down the {@link Runtime}.
	 */
	public synchronized void shutdown()
	{
		if (!started) {
			return;
		}
		
		if (activeProjects.size() > 0) {
			String mes = MessageFormat.format(
			      RuntimeMessages.getSystemString("warn.activeJobs"),
				   activeProjects.size());
			
			LOGGER.warn(mes);
		}
		
		started = false;
		// Running jobs are interrupted, not awaited. The warning above records how many were
		// active.
		service.shutdownNow();
	}
	
	/**
	 * Submits a project to the Job Queue.
	 * 
	 * @param projectLocation The location of the project on the file system.
	 * @param runUserInfo Information about the user that will execute the job.
	 * @param jobQueueId The ID of the JobQueue that the job should use.
	 * @param queuePriority The priority of the job in the JobQueue.
	 * @param runPriority The priority of the job with respect to all other jobs on the system.
	 * @param data The data to be used by the job.
	 * @param submitSource The source of the submission
	 * @param submitSourceId The ID of the object that submitted the job.
	 * @param submitSourceAltId An alternate ID of the object that submitted the job.
	 * @param submitSourceName The name of the object that submitted the job.
	 * 
	 * @return The ID assigned to the job in the Job Queue.
	 */
	public long submitProject(ProjectLocation projectLocation, RunUserInfo runUserInfo, 
			                  int jobQueueId, int queuePriority, int runPriority, JobData data,
			                  String jobName,
			                  SubmitSourceType submitSource, int submitSourceId, 
			                  int submitSourceAltId, String submitSourceName)
	{
		// Each submit path returns -1 instead of throwing when no job number can be allocated or
		// the queue row cannot be written.
		long time = System.currentTimeMillis();
		long jobNumber = getNextJobNumber();
		
		if (jobNumber <= 0) {
			return -1;
		}

		JobQueueVO jobQueueVO = null;
		try {
			jobQueueVO = JobQueueResolver.resolveBatchJobQueue(jobQueueId,projectLocation,runUserInfo.getUsername());
		}
		catch (Exception e) {
			addFailedJob(jobNumber, projectLocation, runUserInfo.getUsername(),queuePriority,runPriority,jobName,
					         submitSource,submitSourceId,submitSourceAltId,submitSourceName,e);
			return -1;
		}
		
		if (!addToQueuedJobs(null,jobNumber,time,projectLocation,runUserInfo,jobQueueVO,queuePriority,runPriority,
				               data,JobNameResolver.resolveJobName(jobName,projectLocation),submitSource,submitSourceId,
                               submitSourceName,0,0,0))
		{
			return -1;
		}
		
		SystemWorkerDispatcher.processJobQueue();		

		return jobNumber;
	}
	
	/**
	 * Submits a project to the Job Queue.
	 * 
	 * @param callerJob The job from which this method is called
	 * @param projectLocation The location of the project on the file system.
	 * @param runUserInfo Information about the user that will execute the job.
	 * @param jobQueueId The ID of the JobQueue that the job should use.
	 * @param queuePriority The priority of the job in the JobQueue.
	 * @param runPriority The priority of the job with respect to all other jobs on the system.
	 * @param data The data to be used by the job.
	 * @param agentId The ID of the agent on which to run the job
	 * @param agentGroupId The ID of the agent group on which to run the job
	 * 
	 * @return The ID assigned to the job in the Job Queue.
	 * @throws XPathExpressionException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws JobQueueException
	 */
	public long submitProject(Job callerJob,ProjectLocation projectLocation, RunUserInfo runUserInfo, 
			                  int jobQueueId, int queuePriority, int runPriority, JobData data,
			                  String jobName,int agentId,int agentGroupId) 
		throws JobQueueException, XPathExpressionException, SAXException, IOException,ParserConfigurationException
	{
		long time = System.currentTimeMillis();
		long jobNumber = getNextJobNumber();
		
		if (jobNumber <= 0) {
			return -1;
		}

		// Unlike the other submit paths, queue resolution errors are thrown to the calling job
		// here rather than recorded as failed jobs.
		JobQueueVO queue = JobQueueResolver.resolveBatchJobQueue(jobQueueId,projectLocation,runUserInfo.getUsername());;
		long callerJobId = callerJob.getJobNumber();
		int callerProjectId = callerJob.getProjectId();
		
		if (!addToQueuedJobs(null,jobNumber,time,projectLocation,runUserInfo,queue,queuePriority,
				            runPriority,JobType.JOB,null,0,data,null,false,null,false,callerJobId,
				            callerProjectId,JobNameResolver.resolveJobName(jobName,projectLocation),
				            callerJob.getSubmitSource(),callerJob.getSubmitSourceId(),
	                        callerJob.getSubmitSourceName(),agentId,agentGroupId,0))
		{
			return -1;
		}

		SystemWorkerDispatcher.processJobQueue();
		return jobNumber;
	}
	
	/**
	 * Submits a a scheduled job to the Job Queue.
	 * 
	 * @param scheduledJob
	 * 
	 * @return The ID assigned to the job in the Job Queue.
	 */
	public long submitProject(ScheduledJobVO scheduledJob) 
	{
		long time = System.currentTimeMillis();
		long jobNumber = getNextJobNumber();		
		if (jobNumber <= 0) {
			return -1;
		}

		JobQueueVO jobQueueVO = null;
		ProjectLocation projectLocation = null;
		String runUser = null;
		String password = null;		
		try {
			projectLocation = scheduledJob.getProjectLocation();
			runUser = scheduledJob.getRunUser();
			password = scheduledJob.getDecryptedPassword();
			jobQueueVO = JobQueueResolver.resolveBatchJobQueue(scheduledJob.getJobQueueId(),
					                                           scheduledJob.getProjectLocation(),
					                                           scheduledJob.getRunUser());
		}
		catch (Exception e) {
			addFailedJob(jobNumber, projectLocation, runUser,scheduledJob.getQueuePriority(),scheduledJob.getRunPriority(),
					         scheduledJob.getJobName(),SubmitSourceType.SCHEDULER,scheduledJob.getId(),-1,scheduledJob.getName(),
					         e);
			return -1;
		}
		
		int queuePriority = scheduledJob.getQueuePriority();
		int runPriority = scheduledJob.getRunPriority();
		String repeatDef = scheduledJob.getRepeatDefinition();
		JobData jobData = scheduledJob.getJobData();
		String onSuccessEmails = scheduledJob.getOnSuccessEmails();
		boolean onSuccessAttach = scheduledJob.isOnSuccessAttachJobLog();
		String onFailureEmails = scheduledJob.getOnFailureEmails();
		boolean onFailureAttach = scheduledJob.isOnFailureAttachJobLog();
		
		if (!addToQueuedJobs(null,jobNumber,time,projectLocation,new RunUserInfo(runUser,password),jobQueueVO,
				               queuePriority,runPriority,JobType.SCHEDULED_JOB,repeatDef,
				               jobData,onSuccessEmails,onSuccessAttach,onFailureEmails,onFailureAttach,
				               JobNameResolver.resolveJobName(scheduledJob.getJobName(),projectLocation),
				               SubmitSourceType.SCHEDULER,scheduledJob.getId(),scheduledJob.getName(),
				               scheduledJob.getAgentId(),scheduledJob.getAgentGroupId(),0))
		{
			return -1;
		}
	
		SystemWorkerDispatcher.processJobQueue();		
		return jobNumber;
	}
	
	
	/**
	 * Submits a scheduled job to the Job Queue to be executed after a give delay
	 * 
	 * @param scheduledJob
	 * @param delay milliseconds
	 * @return The ID assigned to the job in the Job Queue.
	 */
	public long submitWithDelay(ScheduledJob scheduledJob,long delay)
	{
		long jobNumber = getNextJobNumber();
		if (jobNumber <= 0) { 
			LOGGER.error("Job '" + scheduledJob.getSubmitSourceName() +
					     "' failed to execute. Unable to retrieve the next job ID.");
			return -1;
		}
			
		// A new job number is allocated for each delayed run. The settings are copied from the
		// template rather than sharing the object.
		ScheduledJob job = new ScheduledJob(jobNumber,scheduledJob.getJobQueue());
		job.setProjectLocation(scheduledJob.getProjectLocation());
		job.setCategoryId(scheduledJob.getCategoryId());
		job.setRunUserInfo(scheduledJob.getRunUserInfo());
		job.setEncodedMessageAuthenticationCode(scheduledJob.getEncodedMessageAuthenticationCode());
		job.setQueuePriority(scheduledJob.getQueuePriority());
		job.setRunPriority(scheduledJob.getRunPriority());
		job.setJobData(scheduledJob.getJobData());
		job.setOnSuccessEmails(scheduledJob.getOnSuccessEmails());
		job.setOnSuccessAttachJobLog(scheduledJob.isOnSuccessAttachJobLog());
		job.setOnFailureEmails(scheduledJob.getOnFailureEmails());
		job.setOnFailureAttachJobLog(scheduledJob.isOnFailureAttachJobLog());
		job.setRepetitionRule(scheduledJob.getRepetitionRule());
		job.setJobName(scheduledJob.getJobName());
		job.setSubmitSource(scheduledJob.getSubmitSource());
		job.setSubmitSourceId(scheduledJob.getSubmitSourceId());
		job.setSubmitSourceName(scheduledJob.getSubmitSourceName());
		job.setDomain(scheduledJob.getDomain());
		job.setAgentId(scheduledJob.getAgentId());
		job.setAgentGroupId(scheduledJob.getAgentGroupId());
		
		RepeatableScheduledJob repeatableJob = new RepeatableScheduledJob(job,delay);
		Scheduler.getInstance().scheduleJob(repeatableJob, delay,TimeUnit.MILLISECONDS);
		return job.getJobNumber();
	}
	
	/**
	 * Submits a repeating job to the Job Queue.
	 * 
	 * @param scheduledJob
	 * 
	 * @return The ID assigned to the job in the Job Queue.
	 */
	public long submitJob(ScheduledJob scheduledJob) 
	{
		scheduledJob.setSubmitTime(System.currentTimeMillis());
		
		// The result of the insert is ignored, so this path returns the job number even when the
		// queue row was not written.
		addToQueuedJobs(null,scheduledJob.getJobNumber(),scheduledJob.getSubmitTime(),
				              scheduledJob.getProjectLocation(),scheduledJob.getRunUserInfo(),
				              scheduledJob.getJobQueue(),scheduledJob.getQueuePriority(),
				              scheduledJob.getRunPriority(),JobType.QUEUED_REPEATING_JOB,
				              scheduledJob.getRepetitionRule().getDefinition(),
				              scheduledJob.getRepetitionRule().getEndTime(),
				              scheduledJob.getJobData(),
				              scheduledJob.getOnSuccessEmails(),
				              scheduledJob.isOnSuccessAttachJobLog(),
				              scheduledJob.getOnFailureEmails(),
				              scheduledJob.isOnFailureAttachJobLog(),
				              0,0,
				              scheduledJob.getJobName(),
				              scheduledJob.getSubmitSource(),
				              scheduledJob.getSubmitSourceId(),
				              scheduledJob.getSubmitSourceName(),
				              0,0,0);	
				
		SystemWorkerDispatcher.processJobQueue();
		
		return scheduledJob.getJobNumber();
	}	
	
	
	private boolean addToQueuedJobs(Connection conn,long jobNumber,long time,ProjectLocation projectLocation,
            RunUserInfo runUserInfo,JobQueueVO jobQueueVO, int queuePriority,int runPriority,JobData jobData,
            String jobName,SubmitSourceType submitSource,int submitSourceId,String submitSourceName,
            int agentId,int agentGroupId,long executionId)
	{
		return addToQueuedJobs(conn,jobNumber,time,projectLocation,runUserInfo,jobQueueVO,queuePriority,
				                 runPriority,JobType.JOB,null,jobData,null,false,null,false,
				                 jobName,submitSource,submitSourceId,submitSourceName,agentId,agentGroupId,executionId);
	}
	
	private boolean addToQueuedJobs(Connection conn,long jobNumber,long time,ProjectLocation projectLocation,
			                        RunUserInfo runUserInfo,JobQueueVO jobQueueVO, int queuePriority,int runPriority,
			                        JobType jobType,String repeatDef,JobData jobData,String onSuccessEmails, 
			                        boolean onSuccessAttach,String onFailureEmails,boolean onFailureAttach,String jobName,
			                        SubmitSourceType submitSource,int submitSourceId,String submitSourceName,
			                        int agentId,int agentGroupId,long executionId)
	{
		return addToQueuedJobs(conn,jobNumber,time,projectLocation,runUserInfo,jobQueueVO,queuePriority,runPriority,
				          jobType,repeatDef,0,jobData,onSuccessEmails,onSuccessAttach,onFailureEmails,onFailureAttach,
				          0,0,jobName,submitSource,submitSourceId,submitSourceName,agentId,agentGroupId,executionId);

	}
	
	private boolean addToQueuedJobs(Connection conn,long jobNumber,long time,ProjectLocation projectLocation,
            RunUserInfo runUserInfo,JobQueueVO jobQueueVO, int queuePriority,int runPriority,JobType jobType,
            String repeatDef,long endTime,JobData jobData,String onSuccessEmails, 
            boolean onSuccessAttach,String onFailureEmails,boolean onFailureAttach,long callerJobId,
            int callerProjectId,String jobName,SubmitSourceType submitSource,int submitSourceId,String submitSourceName,
            int agentId,int agentGroupId,long executionId)
	{
		QueuedJobVO queuedJob = new QueuedJobVO();
		queuedJob.setId(jobNumber);
		queuedJob.setSubmitTime(new Timestamp(time));
		// The run user's password is stored in the queued row so the job can later run as that
		// user.
		queuedJob.setProjectLocation(projectLocation.getLocation());
		queuedJob.setRunUser(runUserInfo.getUsername()); 
		queuedJob.setPassword(runUserInfo.getPassword());
		queuedJob.setJobQueueId(jobQueueVO.getId());
		queuedJob.setJobQueueName(jobQueueVO.getName());
		queuedJob.setJobQueuePriority(jobQueueVO.getPriority());
		queuedJob.setQueuePriority(queuePriority);
		queuedJob.setRunPriority(runPriority);
		queuedJob.setJobType(jobType);
		queuedJob.setRepeatDefinition(repeatDef);
		queuedJob.setEndTime(endTime);
		queuedJob.setJobData(jobData);
		queuedJob.setOnSuccessEmails(onSuccessEmails);
		queuedJob.setOnSuccessAttachJobLog(onSuccessAttach);
		queuedJob.setOnFailureEmails(onFailureEmails);
		queuedJob.setOnFailureAttachJobLog(onFailureAttach);
		queuedJob.setCallerJobId(callerJobId);
		queuedJob.setCallerProjectId(callerProjectId);
		queuedJob.setJobName(jobName);
		queuedJob.setSubmitSource(submitSource);
		queuedJob.setSubmitSourceId(submitSourceId);
		queuedJob.setSubmitSourceName(submitSourceName);
		queuedJob.setDomain(projectLocation.getDomain());
		queuedJob.setAgentId(agentId);
		queuedJob.setAgentGroupId(agentGroupId);
		queuedJob.setExecutionId(executionId);
		
		try {	
			// The MAC ties the job to the run user, the job number and the project location. A
			// failure to build it rejects the submission.
			String mac = JobRunUtil.createJobRunMac(runUserInfo,jobNumber,projectLocation);
			queuedJob.setEncodedMessageAuthenticationCode(mac);
		} catch (JobFailedException e) {
			LOGGER.error(e.getMessage(),e);
			return false;
		} 
			
		try {
			// A null connection writes through the API in its own transaction. A given connection
			// lets the caller batch inserts and commit them together.
			if (conn == null) {
				JobAPI.insertQueuedJob(new SystemSession(), queuedJob);
			}
			else {
				JobWorker.insertQueuedJob(conn, queuedJob);
			}

			return true;
		}
		catch (Throwable t) {
			LOGGER.error("Failed to add job to the Job Queue data store \n"+queuedJob,t);
			return false;
		} 
	}
	
	private boolean addToActiveJobTable(Connection conn,long jobNumber,int projectId,String projectName,
			                            String projectFolder,DomainVO domain,int jobQueueId,String jobQueueName,
			                            String runUser,int queuePriority,int runPriority, JobRunMode runMode,
			                            long submitTime,long startTime,String logLocation,
			                            String systemName,String jobName,
			                            SubmitSourceType submitSource,
			                            int submitSourceId, 
                                        int submitSourceAltId,
                                        String submitSourceName,
                                        int agentId,int agentGroupId,long executionId)
	{
		ActiveJobVO job = new ActiveJobVO();
		job.setId(jobNumber);
		job.setProjectId(projectId);
		job.setProjectName(projectName);
		job.setProjectFolder(projectFolder);
		job.setDomain(domain);
		job.setJobQueueId(jobQueueId);
		job.setJobQueueName(jobQueueName);
		job.setRunUser(runUser);
		job.setQueuePriority(queuePriority);
		job.setRunPriority(runPriority);
		job.setRunMode(runMode);
		job.setSubmitTime(new Timestamp(submitTime));
		job.setStartTime(new Timestamp(startTime));
		job.setLogLocation(logLocation);
		job.setSystemName(systemName);
		job.setJobName(jobName);
		job.setSubmitSource(submitSource);
		job.setSubmitSourceId(submitSourceId);
		job.setSubmitSourceAltId(submitSourceAltId);
		job.setSubmitSourceName(submitSourceName);
		job.setDomain(domain);
		job.setAgentId(agentId);
		job.setAgentGroupId(agentGroupId);
		job.setExecutionId(executionId);

		try {	
			if (conn == null) {
				JobAPI.insertActiveJob(new SystemSession(), job);
			}
			else {
				JobWorker.insertActiveJob(conn, job);
			}
			
			return true;
		}
		catch (Throwable t) {
			LOGGER.error("Failed to add job to the Active Job data store \n"+job,t);
			return false;
		} 
	}
	
	
	/**
	 * Executes a given project.
	 * 
	 * @param projectLocation The location of the project on the file system.
	 * @param runUserInfo Information about the user that will execute the job.
	 * @param queuePriority The priority of the job with respect to all other jobs
	 *            in the job queue.
	 * @param runPriority The priority of the job with respect to all other jobs on
	 *            the system.
	 * @param submitSource
	 * @param submitSourceId
	 * @param submitSourceAltId
	 * @param submitSourceName
	 * 
	 * @return JobID The job ID assigned to this job
	 * @throws JobFailedException If an error occurs when executing the job
	 * 
	 * @see com.evtenia.ga.projects.runtime.Job
	 */
	public long executeProject(String projectLocation, RunUserInfo runUserInfo,
			                   DomainVO domain,int queuePriority,int runPriority,
			                   JobData jobData,String jobName,SubmitSourceType submitSource,
			                   int submitSourceId,int submitSourceAltId,String submitSourceName)
	throws JobFailedException
	{
		ProjectLocation pl = new ProjectLocation(projectLocation,domain);
		return executeProject(pl,runUserInfo,queuePriority,runPriority,jobData,
				     jobName,submitSource,submitSourceId,submitSourceAltId,submitSourceName);
	}
	
	/**
	 * Executes a given project.
	 * 
	 * @param location The {@link ProjectLocation} of the project to run.
	 * @param runUserInfo Information about the user that will execute the job.
	 * @param queuePriority The priority of the job with respect to all other jobs
	 *            in the job queue.
	 * @param runPriority The priority of the job with respect to all other jobs on
	 *            the system.
	 * @param submitSource
	 * @param submitSourceId
	 * @param submitSourceAltId
	 * @param submitSourceName
	 * 
	 * @return JobID The job ID assigned to this job
	 * @throws JobFailedException If an error occurs when executing the job
	 * 
	 * @see com.evtenia.ga.projects.runtime.Job
	 */
	public long executeProject(ProjectLocation location, RunUserInfo runUserInfo,
			                   int queuePriority,int runPriority, JobData data, 
			                   String jobName,
			                   SubmitSourceType submitSource,int submitSourceId,
			                   int submitSourceAltId,String submitSourceName)
		throws JobFailedException
	{
		return executeProject(location,runUserInfo,queuePriority,runPriority,data,
				                false,jobName,submitSource,submitSourceId,submitSourceAltId,submitSourceName).getJobNumber();
	}
	
	/**
	 * Executes a given project.
	 * 
	 * @param location The {@link ProjectLocation} of the project to run.
	 * @param runUserInfo Information about the user that will execute the job.
	 * @param queuePriority The priority of the job with respect to all other jobs
	 *            in the job queue.
	 * @param runPriority The priority of the job with respect to all other jobs on
	 *            the system.
	 * @param data JobData
	 * @param debugMode Whether to run in debug mode or not
	 * @param jobName
	 * @param submitSource
	 * @param submitSourceId
	 * @param submitSourceAltId
	 * @param submitSourceName
	 * 
	 * @return The {@link Job} that was executed
	 * @throws JobFailedException If an error occurs when executing the job
	 * 
	 * @see com.evtenia.ga.projects.runtime.Job
	 */
	public Job executeProject(ProjectLocation location, RunUserInfo runUserInfo,
			int queuePriority, int runPriority, JobData data, boolean debugMode, 
			String jobName,SubmitSourceType submitSource,int submitSourceId,
			int submitSourceAltId,String submitSourceName)
	throws JobFailedException
	{
		return executeProject(location,runUserInfo,queuePriority,runPriority,
				              data,null,debugMode,jobName,submitSource,submitSourceId,submitSourceAltId,
				              submitSourceName,null);
	}
	
	/**
	 * Executes a given project.
	 * 
	 * @param location The {@link ProjectLocation} of the project to run.
	 * @param runUserInfo Information about the user that will execute the job.
	 * @param queuePriority The priority of the job with respect to all other jobs
	 *            in the job queue.
	 * @param runPriority The priority of the job with respect to all other jobs on
	 *            the system.
	 * @param data JobData
	 * @param objectProperties a set of input parameters is a key/value pair into the project
	 * @param debugMode Whether to run in debug mode or not
	 * @param jobName
	 * @param submitSource
	 * @param submitSourceId
	 * @param submitSourceAltId
	 * @param submitSourceName
	 * 
	 * @return The {@link Job} that was executed
	 * @throws JobFailedException If an error occurs when executing the job
	 * 
	 * @see com.evtenia.ga.projects.runtime.Job
	 */
	public Job executeProject(ProjectLocation location, RunUserInfo runUserInfo,
			int queuePriority, int runPriority, JobData data, HashMap<String,Object> objectProperties,
			boolean debugMode, String jobName,SubmitSourceType submitSource,int submitSourceId,
			int submitSourceAltId,String submitSourceName)
	throws JobFailedException
	{
		return executeProject(location,runUserInfo,queuePriority,runPriority,
	              data,objectProperties,debugMode,jobName,submitSource,submitSourceId,submitSourceAltId,
	                          submitSourceName,null);		
	}
	
	/**
	 * Executes a given project.
	 * 
	 * @param location The {@link ProjectLocation} of the project to run.
	 * @param runUserInfo Information about the user that will execute the job.
	 * @param queuePriority The priority of the job with respect to all other jobs
	 *            in the job queue.
	 * @param runPriority The priority of the job with respect to all other jobs on
	 *            the system.
	 * @param data JobData
	 * @param objectProperties a set of input parameters is a key/value pair into the project
	 * @param debugMode Whether to run in debug mode or not
	 * @param jobName
	 * @param submitSource
	 * @param submitSourceId
	 * @param submitSourceAltId
	 * @param submitSourceName
	 * @param listener job id set listener
	 * 
	 * @return The {@link Job} that was executed
	 * @throws JobFailedException If an error occurs when executing the job
	 * 
	 * @see com.evtenia.ga.projects.runtime.Job
	 */
	public Job executeProject(ProjectLocation location, RunUserInfo runUserInfo,
			int queuePriority, int runPriority, JobData data, HashMap<String,Object> objectProperties,
			boolean debugMode, String jobName,SubmitSourceType submitSource,int submitSourceId,
			int submitSourceAltId,String submitSourceName,JobIDSetListener listener)
	throws JobFailedException
	{
		// A failed id allocation is thrown as job -1, because no number exists yet.
		long jobNumber = getNextJobNumber();
		if (jobNumber <= 0) {
			throw new JobFailedException(-1,"Unable to get next job ID.");
		}
		
		JobRunMode runMode = JobRunMode.INTERACTIVE;
		if (debugMode) {
			runMode = JobRunMode.DEBUG;
		}
		
		Job job = new Job(jobNumber, runMode);
		job.setSubmitTime(System.currentTimeMillis());
		job.setProjectLocation(location);
		job.setRunUserInfo(runUserInfo);
		job.setDomain(location.getDomain());
		job.setQueuePriority(queuePriority);
		job.setRunPriority(runPriority);
		job.setJobData(data);
		job.setObjectProperties(objectProperties);
		job.setSystemName(SystemInfo.getName());
		job.setDebugMode(debugMode);
		job.setJobName(JobNameResolver.resolveJobName(jobName,location));
		job.setSubmitSource(submitSource);
		job.setSubmitSourceId(submitSourceId);
		job.setSubmitSourceAltId(submitSourceAltId);
		job.setSubmitSourceName(submitSourceName);

		if (listener != null) {
			listener.jobIdSet(jobNumber);
		}
		
		ProjectVO pvo = null;	
		try {
			pvo = ProjectAPI.getDetails(new SystemSession(),location.getLocation(),location.getDomain().getRootCategory());
			job.setProjectId(pvo.getId());
			job.setCategoryId(pvo.getCategoryId());
		}
		catch (NoDataFoundException e) {
			//no project details found; continue without them
		}
		catch (DAOException e) {
			throw new JobFailedException(jobNumber, e);
		}
				
		long time = System.currentTimeMillis();
		job.setStartTime(time);
		
		initializeJobLog(time, jobNumber, job);
		String logLocation = job.getJobLogLocation();
			
		JobRunMode projectRunMode = JobRunMode.INTERACTIVE;
		if (debugMode) {
			projectRunMode = JobRunMode.DEBUG;
		}
		job.setEncodedMessageAuthenticationCode(JobRunUtil.createJobRunMac(runUserInfo,jobNumber,location));
		
		// No queue applies to a direct run, so queue id 0 and an empty queue name are recorded.
		boolean added = addToActiveJobTable(null,jobNumber,job.getProjectId(),location.getName(),location.getFolder(),
		               location.getDomain(),0,"",runUserInfo.getUsername(),queuePriority,runPriority,
		               projectRunMode,time,time,logLocation,SystemInfo.getName(),
		               null,submitSource,submitSourceId,submitSourceAltId,submitSourceName,0,0,0);
		if (!added) {
			throw new JobFailedException(jobNumber,"Unable to add job to the Active Jobs table.");
		}
		
		//if debugMode is true then run the job in a thread
		if (debugMode) {
			job.setRunning(true);
			job.setLastModifiedBy(runUserInfo.getUsername());
			Thread thread = new Thread(job);
			thread.start();
		}
		else {
			job.run();
		}
		
		JobFailedException jfe = job.getException();
		if (jfe != null) {
			throw jfe;
		}
		
		return job;
	}
	
	/**
	 * Executes a given project.<br/>
	 * This method is intended to be called from a running project to allow
	 * the nesting of executions within jobs.
	 * 
	 * @param projectLocation The location of the project on the file system.
	 * @param runUserInfo Information about the user that will execute the job.
	 * @param queuePriority The priority of the job with respect to all other jobs
	 *            in the job queue.
	 * @param runPriority The priority of the job with respect to all other jobs on
	 *            the system.
	 * @param jobData The data to be used by the job.
	 * @param callerProjectLocation The location of the project from which this
	 *            method was called.
	 * @param callerProjectId The ID of the project from within which this method
	 *            was called.
	 * @param submitSource
	 * @param submitSourceId
	 * @param submitSourceAltId
	 * @param submitSourceName
	 * 
	 * @return The ID assigned to the job.
	 * 
	 * @throws JobFailedException
	 */
	public long executeProject(ProjectLocation projectLocation, RunUserInfo runUserInfo,
			int queuePriority, int runPriority, JobData jobData, String callerProjectLocation, 
			String callerProjectId, String jobName,SubmitSourceType submitSource,int submitSourceId,
			int submitSourceAltId,String submitSourceName) 
		throws JobFailedException
	{
		long jobNumber = getNextJobNumber();
		if (jobNumber <= 0) {
			throw new JobFailedException(-1,"Unable to get next job ID.");
		}
			
		Job job = new Job(jobNumber, JobRunMode.INTERACTIVE);		
		job.setSubmitTime(System.currentTimeMillis());
		job.setProjectLocation(projectLocation);
		job.setRunUserInfo(runUserInfo);
		job.setDomain(projectLocation.getDomain());
		job.setQueuePriority(queuePriority);
		job.setRunPriority(runPriority);
		job.setJobData(jobData);
		job.setCallerProjectLocation(callerProjectLocation);
		job.setCallerProjectId(callerProjectId);
		job.setSystemName(SystemInfo.getName());
		job.setJobName(JobNameResolver.resolveJobName(jobName,projectLocation));
		job.setSubmitSource(submitSource);
		job.setSubmitSourceId(submitSourceId);
		job.setSubmitSourceAltId(submitSourceAltId);
		job.setSubmitSourceName(submitSourceName);
		

		ProjectVO pvo = null;		
		try {
			pvo = ProjectAPI.getDetails(new SystemSession(),projectLocation.getLocation(),projectLocation.getDomain().getRootCategory());
			job.setProjectId(pvo.getId());
			job.setCategoryId(pvo.getCategoryId());	
		} catch (NoDataFoundException e) {
			//no project details found; continue without them
		} catch (DAOException e) {
			throw new JobFailedException(jobNumber, e);
		}
				
		long time = System.currentTimeMillis();
		job.setStartTime(time);
				
		//initialize the job log
        initializeJobLog(time, jobNumber, job);   
        String logLocation = job.getJobLogLocation();
			
		String mac = JobRunUtil.createJobRunMac(runUserInfo,jobNumber,projectLocation);
		job.setEncodedMessageAuthenticationCode(mac);
		
		//add the job to the Active Jobs table
		boolean added = addToActiveJobTable(null,jobNumber,job.getProjectId(),projectLocation.getName(),
				projectLocation.getFolder(),projectLocation.getDomain(),0,"",runUserInfo.getUsername(),
				queuePriority,runPriority,JobRunMode.INTERACTIVE,time,time,logLocation,SystemInfo.getName(),
				job.getJobName(),job.getSubmitSource(),job.getSubmitSourceId(),job.getSubmitSourceAltId(),
				job.getSubmitSourceName(),0,0,0);
		
		if (!added) {
			throw new JobFailedException(jobNumber,"Unable to add job to the Active Jobs table.");
		}
		
		job.run();
		
		JobFailedException jobException = job.getException();
		if (jobException != null) {
			throw jobException;
		}	
		
		return jobNumber;
	}

	/**
	 * Executes a monitoring job using the given project.
	 * 
	 * @param projectLocation
	 * @param runUserInfo 
	 * @param runPriority
	 * @param onSuccessEmails
	 * @param onSuccessAttachJobLog
	 * @param onFailureEmails
	 * @param onFailureAttachJobLog
	 * @param objectProperties
	 * @param jobName
	 * @param submitSource
	 * @param submitSourceId
	 * @param submitSourceAltId
	 * @param submitSourceName
	 * @return MonitorJob (extended from Job)
	 */
	public MonitorJob executeProject(ProjectLocation projectLocation, RunUserInfo runUserInfo,int runPriority, 
			                         String onSuccessEmails, boolean onSuccessAttachJobLog, 
			                         String onFailureEmails, boolean onFailureAttachJobLog,
			                         HashMap<String,Object> objectProperties,String jobName,
			                         SubmitSourceType submitSource,int submitSourceId,
			                         int submitSourceAltId,String submitSourceName)
	{
		// Failures are not thrown. They are attached to the returned MonitorJob, so callers must
		// check its exception. An invalid job number from getNextJobNumber (-1) is not checked
		// here.
		long time = System.currentTimeMillis();		
		long jobNumber = getNextJobNumber();			
		MonitorJob job = new MonitorJob(jobNumber);
		job.setSubmitTime(time);
		job.setProjectLocation(projectLocation);
		job.setRunUserInfo(runUserInfo);
		job.setDomain(projectLocation.getDomain());
		job.setRunPriority(runPriority);
		job.setObjectProperties(objectProperties);
		job.setOnSuccessEmails(onSuccessEmails);
		job.setOnSuccessAttachJobLog(onSuccessAttachJobLog);
		job.setOnFailureEmails(onFailureEmails);
		job.setOnFailureAttachJobLog(onFailureAttachJobLog);
		job.setSystemName(SystemInfo.getName());
		job.setJobName(JobNameResolver.resolveJobName(jobName,projectLocation));
		job.setSubmitSource(submitSource);
		job.setSubmitSourceId(submitSourceId);
		job.setSubmitSourceAltId(submitSourceAltId);
		job.setSubmitSourceName(submitSourceName);
		
		try {	
			String mac = JobRunUtil.createJobRunMac(runUserInfo,jobNumber,projectLocation);
			job.setEncodedMessageAuthenticationCode(mac);
		}
		catch (JobFailedException jfe) {
			job.setException(jfe);
			return job;
		}
	
		ProjectVO pvo = null;		
		try {
			pvo = ProjectAPI.getDetails(new SystemSession(),projectLocation.getLocation(),projectLocation.getDomain().getRootCategory());
			job.setProjectId(pvo.getId());
			job.setCategoryId(pvo.getCategoryId());			
		} catch (NoDataFoundException e) {
			//no project details found; continue without them
		} catch (DAOException e) {
			JobFailedException jfe = new JobFailedException(jobNumber, e);
			job.setException(jfe);
			return job;
		}
				
		time = System.currentTimeMillis();
		job.setStartTime(time);
				
		//initialize the job log
        initializeJobLog(time, jobNumber, job);   
        String logLocation = job.getJobLogLocation();
			
		boolean added = addToActiveJobTable(null,jobNumber,job.getProjectId(),projectLocation.getName(),
		              projectLocation.getFolder(),projectLocation.getDomain(),0,"",runUserInfo.getUsername(),
		              0,runPriority,JobRunMode.INTERACTIVE,time,time,logLocation,SystemInfo.getName(),
			          job.getJobName(),submitSource,submitSourceId,submitSourceAltId,submitSourceName,0,0,0);
		
		if (!added) {
			JobFailedException jfe = new JobFailedException(jobNumber, "Unable to add job to the Active Jobs table.");
			job.setException(jfe);
			return job;
		}
		
		job.run();
		
		return job;
	}	
	
	/**
	 * Returns -1 when the database cannot supply a number. Every caller treats a value of 0 or
	 * less as a failure.
	 */
	private long getNextJobNumber() 
	{
		try {
			return RDBMSDataSource.getNextLongForJob();
		}
		catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
			return -1;
		}
	}

	/**
	 * Adds the given <code>job</code> to the map of currently running jobs.
	 * 
	 * @param jobNumber The ID of the running job.
	 * @param job The {@link Job} running
	 * 
	 * @see com.evtenia.ga.projects.runtime.Job
	 */
	public void register(long jobNumber, Job job)
	{
		activeProjects.put(jobNumber, job);
	}

	/**
	 * Removes the given <code>job</code> from the map of currently running jobs.
	 * <p>
	 * The job will previously have been added via a call to <code>register</code>.
	 * 
	 * @param jobNumber The ID of the job to remove to the map of currently running
	 *            jobs.
	 */
	public void unregister(long jobNumber)
	{
		activeProjects.remove(Long.valueOf(jobNumber));
	}

	/**
	 * Gets the number of currently running projects.
	 * 
	 * @return The number of currently running projects.
	 */
	public int getActiveProjectCount()
	{
		return activeProjects.size();
	}

	/**
	 * Retrieves the map of currently running jobs.
	 * 
	 * @return The map of currently running jobs.
	 */
	public Map<Long, Job> getActiveProjects()
	{
		return activeProjects;
	}
	
	/**
	 * Retrieves a list of currently running jobs.
	 * 
	 * @return List of jobs.
	 */
	public Collection<Job> getActiveProjectsList()
	{
		return activeProjects.values();
	}

	/**
	 * Retrieves the job with the given <code>jobNumber</code> from the list
	 * of currently running jobs.
	 * 
	 * @param jobNumber The ID of the job to retrieve.
	 * 
	 * @return The {@link Job} that matches the given <code>jobNumber</code>.
	 */
	public Job getJob(long jobNumber)
	{
		return activeProjects.get(jobNumber);
	}
	
	/**
	 * Cancels a running job
	 * 
	 * @param jobNumber The ID of the job to cancel.
	 * @param username The name of the user that cancelled the job.
	 */
	public void cancelJob(long jobNumber, String username)
	{
		Job job = activeProjects.get(jobNumber);
		if (job != null) {
			job.cancel(username);
		}
	}
	
	/**
	 * Put a job on hold.
	 * 
	 * @param jobNumber The ID of the job to put on hold.
	 * @param username The name of the user that put the job on hold.
	 */
	public void holdJob(long jobNumber, String username)
	{		
		Job job = activeProjects.get(jobNumber);
		if (job != null) {
			job.hold(username);
		}
	}
	
	/**
	 * Release a job previously on hold.
	 * 
	 * @param jobNumber The ID of the job to release.
	 * @param username The name of the user that release the job from hold.
	 */
	public void releaseJob(long jobNumber, String username)
	{
		Job job = activeProjects.get(jobNumber);
		if (job != null) {
			job.release(username);
		}
	}
	
	/**
	 * Gets the list of Pending jobs.
	 * 
	 * @return Collection
	 */
	public Collection<Runnable> getPendingJobs()
	{
		return service.getQueue();
	}
	
	/**
	 * Deletes a specific job pending execution.
	 * 
	 * @param jobNumber ID of the job pending execution to be deleted.
	 * 
	 * @return always true
	 */
	public boolean deletePendingJob(long jobNumber)
	{
		deleteFromQueuedJobs(jobNumber);
		
		return true;
	}
	
	/**
	 * Deletes the jobs pending  execution within a given Job queue.
	 * 
	 * @param jobQueueId ID of the jobQueue where to delete queued jobs from.
	 * 
	 * @return Number of queued jobs that were deleted.
	 */
	public int deletePendingJobsByJobQueue(int jobQueueId) {
		int result = 0;
		try {
			result = JobAPI.deleteJobsInQueue(new SystemSession(), jobQueueId);
		}
		catch (DAOException e) {
			LOGGER.error("Failed to delete the jobs within job queue "+jobQueueId+ " from the jobq data store: ",e);
		}
		return result;
	}
	
	//Delete a Job from Queued Jobs
	private void deleteFromQueuedJobs(long jobNumber)
	{
		try {
			JobAPI.deleteQueuedJob(new SystemSession(), jobNumber);
		}
		catch (DAOException e) {
			LOGGER.error("Failed to delete the job "+jobNumber+ " from the jobq data store: ",e);
		}
	}
	
	/**
	 * Restores a repeating job from the queued table only if its end time is still in the future
	 * and it has a rule. Otherwise the queued row is deleted. A past next-run time is clamped to a
	 * delay of 0, so the job runs at once.
	 */
	public void scheduleRepeatingJob(ScheduledJob scheduled,QueuedJobVO queuedJob) 
	{
		if (queuedJob.getEndTime() > System.currentTimeMillis() && 
			scheduled.getRepetitionRule() != null)
		{ 
			scheduled.getRepetitionRule().setEndTime(queuedJob.getEndTime());
			String date = DPASettings.getCurrentSettings().getTimestampFormat().
			                      format(Long.valueOf(queuedJob.getNextRunTime()));
			long delay = queuedJob.getNextRunTime() - System.currentTimeMillis();
			if (delay < 0) {
				delay = 0;
			}			
			RepeatableScheduledJob repeatableScheduledJob = new RepeatableScheduledJob(scheduled,delay);
			Scheduler.getInstance().scheduleRestoredJob(repeatableScheduledJob,delay,TimeUnit.MILLISECONDS);
			
			String mes = MessageFormat.format(
		            RuntimeMessages.getSystemString("info.jobWillRestore"),
		             		scheduled.getSubmitSourceName(),
		             		scheduled.getProjectLocation().toString(),
		             		String.valueOf(scheduled.getJobNumber()),
		             		date);
			LOGGER.info(mes);
		}
		else {
			try {
				JobAPI.deleteQueuedJob(new SystemSession(), queuedJob);
			}
			catch (DAOException e) {
				String mes = MessageFormat.format(
				       RuntimeMessages.getSystemString("error.removingRepeatingJob"), 
		               queuedJob.getSubmitSourceName());
				
				LOGGER.error(mes, e);
			}
			
			String mes = MessageFormat.format(RuntimeMessages.getSystemString("info.jobWillNotRestore"),
					                          queuedJob.getSubmitSourceName());
			LOGGER.info(mes);
		}
	}

	/**
	 * Run at startup on the master only. Any row still in the active table belongs to a run that
	 * did not survive the restart. Each such row is copied to the completed table with status "C"
	 * and then deleted.
	 */
	private void checkForAbandonedJobs() 
	{
		ActiveJobVO active = null;
		JobVO job = null;
		
		String mes = RuntimeMessages.getSystemString("info.checkAbandonedJobs");			
		LOGGER.info(mes);
			
		// A read failure leaves the list empty, so startup continues and reports 0 jobs.
		List activeJobs = new ArrayList();
		try {
			activeJobs = JobAPI.getActiveJobs();
		}
		catch (DAOException e) {
			String e1 = RuntimeMessages.getSystemString("error.retrievingActiveJobs");
			LOGGER.error(e1,e);
		}
		
		String deathInfo = RuntimeMessages.getSystemString("remarks.abandoned");
		Iterator it = activeJobs.iterator();
		while (it.hasNext()) {
			active = (ActiveJobVO)it.next();
			
			job = new JobVO();
			job.setId(active.getId());
			job.setLogLocation(active.getLogLocation());
			job.setProjectFolder(active.getProjectFolder());
			job.setProjectId(active.getProjectId());
			job.setProjectName(active.getProjectName());
			job.setJobQueueName(active.getJobQueueName());
			job.setQueuePriority(active.getQueuePriority());
			job.setRemarks(deathInfo);
			job.setRunPriority(active.getRunPriority());
			job.setRunUser(active.getRunUser());
			job.setStartTime(active.getStartTime());
			job.setStatus("C");	
			job.setSubmitTime(active.getSubmitTime());
			job.setJobName(active.getJobName());
			job.setSubmitSource(active.getSubmitSource());
			job.setSubmitSourceId(active.getSubmitSourceId());
			job.setSubmitSourceAltId(active.getSubmitSourceAltId());
			job.setSubmitSourceName(active.getSubmitSourceName());
			job.setSystemName(active.getSystemName());
			job.setRunMode(active.getRunMode());
			job.setDomain(active.getDomain());
			job.setAgentId(active.getAgentId());
			job.setAgentGroupId(active.getAgentGroupId());
			
			try {
				JobAPI.insertCompletedJob(new SystemSession(), job);
			}
			catch (DAOException e) {
				LOGGER.error("Failed to add job to the Completed Jobs data store \n"+job,e);
			}
			
			try {
				JobAPI.deleteActiveJob(new SystemSession(), active.getId());
			}
			catch (DAOException e) {
				LOGGER.error("Failed to remove the job from the Active Jobs data store \n"+active,e);
			}
			
			// For agent monitor jobs run locally (agent id not positive), the monitor is told it
			// has finished so it can fire again.
			if (active.getSubmitSource() == SubmitSourceType.AGENTMONITOR) {
				if (active.getAgentId() <= 0) {
					MonitorAPI.agentMonitorFinished(active.getSubmitSourceAltId(),active.getSubmitSourceId());
				}
			}
			
			active = null;
			job = null;
		}
		active = null;
		
		mes = MessageFormat.format(RuntimeMessages.getSystemString("info.updateAbandonedJobs"),
			                       activeJobs.size());			
		LOGGER.info(mes);
	}
	
	//Add a Job to the Job table with the status Failed
	private void addFailedJob(long jobNumber,ProjectLocation location, String runUser,
							  int queuePriority, int runPriority, String jobName,
							  SubmitSourceType submitSource,int submitSourceId, 
		                      int submitSourceAltId, String submitSourceName, Exception e)
	{
		ProjectVO pvo = null;	
		try {
			pvo = ProjectAPI.getDetails(new SystemSession(),location.getLocation(),location.getDomain().getRootCategory());	
			
			long time = System.currentTimeMillis();
			JobVO job = new JobVO();
			job.setId(jobNumber);
			job.setProjectId(pvo.getId());
			job.setProjectName(location.getName());
			job.setProjectFolder(location.getFolder());
			job.setRunUser(runUser);
			job.setQueuePriority(queuePriority);
			job.setRunPriority(runPriority);
			job.setSubmitTime(new Timestamp(time));
			job.setStartTime(new Timestamp(time));
			
			// The system name is recorded only when clustering is enabled.
			if (SystemInfo.isClusterEnabled()) {				
				job.setSystemName(SystemInfo.getName());
			}
			
			job.setLogLocation("");
			job.setStatus("F");
			job.setRemarks(e.getMessage());	
			job.setRunMode(JobRunMode.BATCH);
			job.setJobName(jobName);
			job.setSubmitSource(submitSource);
			job.setSubmitSourceId(submitSourceId);
			job.setSubmitSourceAltId(submitSourceAltId);
			job.setSubmitSourceName(submitSourceName);
			job.setDomain(location.getDomain());
			JobAPI.insertCompletedJob(new SystemSession(), job);			
		}
		catch (Throwable t) {
			LOGGER.error("Failed to insert the job to the completed jobs data store \n"+jobNumber, t);
		}
	}
	
	public void executeJob(Job job) {
		service.execute(job);
	}

	/**
	 * Gets whether the Runtime has been started or not
	 * @return boolean
	 */
	public boolean isStarted() {
		return started;
	}
	
	/**
	 * Routes to a single agent when agentId is positive. Otherwise the agent group id is used.
	 */
	public CallAgentProjectResponse submitProject(ProjectLocation projectLocation,RunUserInfo runUserInfo,
			int queuePriority, int runPriority, JobData jobData, String jobName,SubmitSourceType submitSource,
			int submitSourceId, int submitSourceAltId, String submitSourceName, int categoryId, int agentId, 
		    int agentGroupId, long endTime, JobType jobType,RepetitionRule repetitionRule, 
		    String onSuccessEmails, boolean onSuccessAttachJobLog,String onFailureEmails,
		    boolean onFailureAttachJobLog,long callerJobId,int callerProjectId, JobRunMode runMode)
	throws JobFailedException
	{
		return submitProject(projectLocation,runUserInfo,queuePriority,runPriority,jobData,jobName,submitSource,
				    submitSourceId,submitSourceAltId,submitSourceName,categoryId,agentId,agentGroupId,endTime,
				    jobType,repetitionRule,onSuccessEmails,onSuccessAttachJobLog,onFailureEmails,onFailureAttachJobLog,
				    callerJobId,callerProjectId,runMode,null);
	}
	
	public CallAgentProjectResponse submitProject(ProjectLocation projectLocation,RunUserInfo runUserInfo,
			int queuePriority, int runPriority, JobData jobData, String jobName,SubmitSourceType submitSource,
			int submitSourceId, int submitSourceAltId, String submitSourceName, int categoryId, int agentId, 
		    int agentGroupId, long endTime, JobType jobType,RepetitionRule repetitionRule, 
		    String onSuccessEmails, boolean onSuccessAttachJobLog,String onFailureEmails,
		    boolean onFailureAttachJobLog,long callerJobId,int callerProjectId, JobRunMode runMode,
		    AgentGroupJobListener listener)
	throws JobFailedException
	{	
		CallAgentProjectResponse response = null;
		
		if (agentId > 0) {//Agent
			long jobNumber = getNextJobNumber();
			if (jobNumber <= 0) {
				throw new JobFailedException(-1,"Unable to get next job ID.");
			}
			
			response =  submitAgentProject(jobNumber, projectLocation, runUserInfo, queuePriority, 
					                       runPriority, jobData, jobName, submitSource, submitSourceId, 
					                       submitSourceAltId, submitSourceName, categoryId, agentId, agentGroupId, 
					                       endTime, jobType, repetitionRule, onSuccessEmails, onSuccessAttachJobLog, 
					                       onFailureEmails,onFailureAttachJobLog, callerJobId, callerProjectId, runMode);
		}
		else {//Agent Group
			response = submitAgentGroupProject(projectLocation,runUserInfo,queuePriority, 
	                                           runPriority, jobData, jobName, submitSource, submitSourceId, 
	                                           submitSourceAltId, submitSourceName, categoryId,agentGroupId, 
	                                           endTime,jobType,repetitionRule, onSuccessEmails, onSuccessAttachJobLog, 
	                                           onFailureEmails,onFailureAttachJobLog, callerJobId, callerProjectId, 
	                                           runMode,listener);
		}
		
		return response;
	}
	
	/**
	 * Agent monitor jobs always run in batch mode, as plain jobs with no repetition.
	 */
	public CallAgentProjectResponse submitAgentMonitorProject(ProjectLocation projectLocation,RunUserInfo runUserInfo,
			int queuePriority, int runPriority, JobData jobData, String jobName,int submitSourceId,
			String submitSourceName, int categoryId, int agentId, int agentGroupId)
	throws JobFailedException
	{		
		long jobNumber = getNextJobNumber();
		if (jobNumber <= 0) {
			throw new JobFailedException(-1,"Unable to get next job ID.");
		}
						
		// For agent monitors, the agent id is passed as the alternate submit source id.
		// checkForAbandonedJobs reads it back from there when the monitor is finished.
		return submitAgentProject(jobNumber,projectLocation,runUserInfo,queuePriority,runPriority,jobData,
				jobName,SubmitSourceType.AGENTMONITOR,submitSourceId,agentId,submitSourceName,categoryId,
				agentId,agentGroupId,0,JobType.JOB,null,null,false,null,false,0,0,JobRunMode.BATCH);
	}
	
	public CallAgentProjectResponse submitProject(ProjectLocation projectLocation,RunUserInfo runUserInfo,
			int queuePriority, int runPriority, JobData jobData, String jobName,SubmitSourceType submitSource,
			int submitSourceId, int submitSourceAltId, String submitSourceName, int categoryId, int agentId,
			int agentGroupId,JobRunMode runMode)
	throws JobFailedException 
	{
		return submitProject(projectLocation,runUserInfo,queuePriority, runPriority, jobData, jobName, 
		     		  submitSource, submitSourceId, submitSourceAltId, submitSourceName,  categoryId, 
		     		  agentId, agentGroupId, 0, JobType.JOB, null, null, false, null, 
		     		  false,0,0,runMode,null);
	}
	
	public CallAgentProjectResponse submitProject(ProjectLocation projectLocation,RunUserInfo runUserInfo,
			int queuePriority, int runPriority, JobData jobData, String jobName,SubmitSourceType submitSource,
			int submitSourceId, int submitSourceAltId, String submitSourceName, int categoryId, int agentId,
			int agentGroupId,JobRunMode runMode,AgentGroupJobListener listener)
	throws JobFailedException 
	{
		return submitProject(projectLocation,runUserInfo,queuePriority, runPriority, jobData, jobName, 
		     		  submitSource, submitSourceId, submitSourceAltId, submitSourceName,  categoryId, 
		     		  agentId, agentGroupId, 0, JobType.JOB, null, null, false, null, 
		     		  false,0,0,runMode,listener);
	}
	
	//Submission of a Scheduler job to an Agent or Agent Group
	public CallAgentProjectResponse submitAgentProject(ScheduledJobVO schjobVO,int categoryId, Locale locale) 
		throws JobFailedException, ParseException
	{
		RepetitionRule rule = null;
		if (schjobVO.getRepeatDefinition() != null) {
			rule = RepetitionRuleUtilities.parseRepetitionRule(schjobVO.getRepeatDefinition());
		}
		
		CallAgentProjectResponse response = null;
		try {
			// The password stored for the scheduled job is decrypted here. A decryption failure
			// becomes a JobFailedException with a localised message.
			response =  submitProject(schjobVO.getProjectLocation(),
					new RunUserInfo(schjobVO.getRunUser(),
							        AESEncryptor.getInstance().decrypt(schjobVO.getPassword())),
					schjobVO.getQueuePriority(),schjobVO.getRunPriority(),schjobVO.getJobData(),
					schjobVO.getJobName(),SubmitSourceType.AGENTSCHEDULER,
					schjobVO.getId(),-1,schjobVO.getName(),
					categoryId,schjobVO.getAgentId(),schjobVO.getAgentGroupId(),
					0,JobType.SCHEDULED_JOB,rule,
					schjobVO.getOnSuccessEmails(),schjobVO.isOnSuccessAttachJobLog(),
					schjobVO.getOnFailureEmails(),schjobVO.isOnFailureAttachJobLog(),
					0,0,JobRunMode.BATCH);
		}
		catch (CryptoException e) {
			String message = RuntimeMessages.getUIString("error.decrypt.password",locale);
			throw new JobFailedException(-1,message);
		}
		
		if (response.getException() != null) {
			throw response.getException();
		}
		
		return response;
	}
	
	//Submission of a repeating job to an Agent 
	public CallAgentProjectResponse submitAgentProject(ScheduledJob job) throws JobFailedException
	{
		CallAgentProjectResponse response = submitAgentProject(job.getJobNumber(),
				job.getProjectLocation(),
	            job.getRunUserInfo(),job.getQueuePriority(),job.getRunPriority(),
	            job.getJobData(),job.getJobName(),job.getSubmitSource(),job.getSubmitSourceId(),
	            job.getSubmitSourceAltId(),job.getSubmitSourceName(),job.getCategoryId(),
	            job.getAgentId(),job.getAgentGroupId(),job.getEndTime(),
	            JobType.REPEATING_JOB,job.getRepetitionRule(),job.getOnSuccessEmails(),
	            job.isOnSuccessAttachJobLog(),job.getOnFailureEmails(),
	            job.isOnFailureAttachJobLog(),job.getJobNumber(),job.getProjectId(),
	            JobRunMode.BATCH);
		
		if (response.getException() != null) {
			throw response.getException();
		}
		
		return response;
	}
	
	
	/**
	 * Fans one project out to every agent in the group under a single execution id. Each agent
	 * gets its own job number, which serves as its confirmation id. All rows are inserted on one
	 * connection and committed together before any request is sent, so an agent never receives a
	 * job whose row is not yet visible.
	 */
	private CallAgentProjectResponse submitAgentGroupProject(ProjectLocation projectLocation,RunUserInfo runUserInfo,
			int queuePriority, int runPriority, JobData jobData, String jobName,SubmitSourceType submitSource,
			int submitSourceId, int submitSourceAltId, String submitSourceName, int categoryId, int agentGroupId,
			long endTime, JobType jobType,RepetitionRule repetitionRule, String onSuccessEmails, 
			boolean onSuccessAttachJobLog,String onFailureEmails,boolean onFailureAttachJobLog,
			long callerJobId,int callerProjectId, JobRunMode runMode, final AgentGroupJobListener listener)
	throws JobFailedException
	{
		long submitTime = System.currentTimeMillis();
		long executionId = 0;
		ProjectVO pvo = null;
		String pname = null;
		AgentGroupVO agentGroup = null;
		CallAgentProjectResponse response = new CallAgentProjectResponse();
		
		try {
			executionId = RDBMSDataSource.getNextLongForExecution();
			response.setExecutionId(executionId);
			
			agentGroup =  AgentGroupAPI.getGroup(agentGroupId,true);			
			pvo = ProjectAPI.getDetails(new SystemSession(),projectLocation.getLocation(),categoryId,true);
			pname = JobNameResolver.resolveJobName(jobName, pvo.getProjectXML());
			addToExecutionGroups(executionId,agentGroupId,projectLocation, runUserInfo.getUsername(),
					             queuePriority,runPriority,submitTime,runMode,pname,submitSource,submitSourceId,
					             submitSourceAltId,submitSourceName);
		}
		catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
			throw new JobFailedException(executionId,e);
		}
			
		UserVO usrvo = null;
		try {
			if (!runUserInfo.isAuthenticated()) {
				AdminClientLoginContext credentials = 
					new AdminClientLoginContext(runUserInfo.getUsername(),runUserInfo.getPassword(),false);
				
				LoginMethods.getCache().loginUser(credentials);
			}	
			
			usrvo = LoginUtilities.getUserDetails(runUserInfo.getUsername());	
			
			AuthorizationContext ctx = new AuthorizationContext(usrvo.getId(), false,agentGroupId);
			if(!AuthorizationAPI.isActionAllowed(IAMAction.PROJECTCATEGORIES_EXECUTE, ctx)) {	
				String mes = MessageFormat.format(
	 		            RuntimeMessages.getSystemString("error.notAuthorized"), 
	 		            runUserInfo.getUsername(), 
	 		            projectLocation);
				
				throw new NoAuthorizationException(mes);	
			}
		}
		catch (Exception e) {
			throw new JobFailedException(executionId,e);
		}
			
		JobQueueVO jqvo = new JobQueueVO();
		jqvo.setId(-1);
		jqvo.setName("Agent");
		jqvo.setPriority(queuePriority);			
		
		Connection conn = null;
		try {
			int projectId = pvo.getId();			
			String projectBundle = getProjectBundle(pvo,projectLocation.getDomain(),executionId,jobData,
					       categoryId,runUserInfo.getPassword(),repetitionRule,submitSource,
					       submitSourceId,onSuccessEmails, onSuccessAttachJobLog,onFailureEmails,
					       onFailureAttachJobLog,runMode,usrvo,pname);	
			
			Object wait = null;
			// In interactive mode the sync object is created with the agent count, so the vault
			// knows how many results must arrive before the group counts as done.
			if (runMode == JobRunMode.INTERACTIVE) {
				wait = InteractiveJobVault.getInstance().createSyncObject(
						      executionId, agentGroup.getAgents().size());
			}
			else {
				wait = new Object();
			}
			
			// The lock is held while the agents are submitted, so a reply that calls notify on the
			// same object cannot arrive before this thread is ready in the wait loop below. In
			// batch mode the object is private, and the block only serves to keep the code shape
			// the same.
			synchronized (wait) {				
				conn = RDBMSDataSource.getConnection(false);
				response.setTotalJobs(agentGroup.getAgents().size());
				List agentList = new ArrayList(agentGroup.getAgents().size());
				List jobNumerList = new ArrayList(agentGroup.getAgents().size());
				
				Iterator it = agentGroup.getAgents().iterator();
				while (it.hasNext()) {
					AgentVO agent = (AgentVO)it.next();					
					// A failed id allocation aborts the whole group, even though the earlier
					// agents already have uncommitted rows. The finally block closes the
					// connection without a commit.
					long confirmationId = getNextJobNumber();
					if (confirmationId <= 0) {
						throw new JobFailedException(-1,"Unable to get next job ID.");
					}
					
					try {
						addSubmittedJobToTable(conn,confirmationId, jqvo, queuePriority, 
								runPriority, projectLocation, runUserInfo, pname,agent.getId(),
								agentGroupId,submitTime,jobData,submitSource,submitSourceId, 
								submitSourceAltId, submitSourceName, projectId, endTime, 
								jobType, repetitionRule, onSuccessEmails, onSuccessAttachJobLog, 
								onFailureEmails, onFailureAttachJobLog, callerJobId, 
								callerProjectId, runMode,confirmationId,submitTime);	
						
						agentList.add(agent);
						jobNumerList.add(Long.valueOf(confirmationId));
					}
					catch (JobFailedException jfe) {
						LOGGER.error(jfe.getMessage(),jfe);
						if (runMode == JobRunMode.INTERACTIVE) {
							InteractiveJobVault.getInstance().getGroupStatus(executionId).addFailure();
						}
						else {
							response.addFailedJob();
						}
						continue;
					}					
				}
				
				// The connection is committed and closed here, and the finally block closes it
				// again. A second close must therefore be harmless.
				RDBMSDataSource.commit(conn);
				RDBMSDataSource.closeConnection(conn);
				
				for (int i = 0; i < agentList.size(); i++) {
					AgentVO agent = (AgentVO)agentList.get(i);
					long confirmationId = ((Long)jobNumerList.get(i)).longValue();
					
					try {
						submitProjectToAgent(confirmationId, jqvo, projectBundle, queuePriority, 
					        runPriority,projectLocation,runUserInfo, pname, agent.getId(), 
					        agent.getName(), agentGroupId, agentGroup.getName(), submitTime, 
					        submitSource, submitSourceId, submitSourceAltId, submitSourceName, 
					        projectId, endTime, jobType, repetitionRule, onSuccessEmails, 
					        onSuccessAttachJobLog, onFailureEmails, onFailureAttachJobLog, 
					        callerJobId, callerProjectId, runMode,executionId,submitTime);
						
						if (listener != null) {
							listener.logAgentProjectSubmit(confirmationId, agent.getName());
						}
						
						if (runMode == JobRunMode.INTERACTIVE) {
							InteractiveJobVault.getInstance().addGroupProject(executionId,confirmationId);
						}
						else {
							response.addSuccessfulJob();
						}
					}
					catch (Exception jfe) {
						if (runMode == JobRunMode.INTERACTIVE) {
							InteractiveJobVault.getInstance().getGroupStatus(executionId).addFailure();
						}
						else {
							response.addFailedJob();
						}
					}
				}
					
				if (runMode == JobRunMode.INTERACTIVE) {
					JobGroupStatus status = InteractiveJobVault.getInstance().getGroupStatus(executionId);
					boolean timeout = false;
					// Wakes at least every 30 seconds to recheck the timeout, because a missed
					// notify would otherwise block forever. The group counts as timed out once the
					// status reports that REMOTE_JOB_TIMEOUT (120000 ms, two minutes) has passed.
					while (!status.isJobsDone() && !timeout) {
						wait.wait(30000);				
						timeout = status.isTimedOut(REMOTE_JOB_TIMEOUT);
					}	
					
					// The group status is removed before the timeout check, so it does not leak
					// even when the timeout exception is thrown.
					InteractiveJobVault.getInstance().removeGroupStatus(executionId);
					
					if (timeout) {
						throw new JobFailedException(executionId,RuntimeMessages.getSystemString("error.jobgrouptimeout"));
					}
					
					response.setSuccessfulJobs(status.getSuccessCount());
					response.setFailedJobs(status.getFailureCount());
				}		
			}
		} 		
		catch (JobFailedException e) {
			throw e;
		}
		catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
			throw new JobFailedException(executionId,e);
		}
		finally {
			RDBMSDataSource.closeConnection(conn);
		}
		
		return response;	
	}
	
	private void addToExecutionGroups(long executionId,int agentGroupId,ProjectLocation projectLocation,
			                          String runUser, int queuePriority,int runPriority, long submitTime,
			                          JobRunMode runMode,String jobName, SubmitSourceType submitSource,
			                          int submitSourceId,int submitSourceAltId,String submitSourceName)
	throws DAOException
	{
		ExecutionGroupVO group = new ExecutionGroupVO();
		group.setExecutionId(executionId);
		group.setAgentGroupId(agentGroupId);
		group.setProjectName(projectLocation.getName());
		group.setProjectFolder(projectLocation.getFolder());
		group.setRunUser(runUser);
		group.setQueuePriority(queuePriority);
		group.setRunPriority(runPriority);
		group.setSubmitTime(new Timestamp(submitTime));
		group.setRunMode(runMode);
		group.setJobName(jobName);
		group.setSubmitSource(submitSource);
		group.setSubmitSourceId(submitSourceId);
		group.setSubmitSourceAltId(submitSourceAltId);
		group.setSubmitSourceName(submitSourceName);
		group.setDomain(projectLocation.getDomain());
		
		JobAPI.insertExecutionGroup(group);
	}
	
	/**
	 * Submits a project to a single agent. Lookup and login failures are not thrown. They are
	 * returned in the response with status "F" and the exception attached, and the public wrappers
	 * rethrow that exception. When called for a group member, the execution id is the confirmation
	 * id itself.
	 */
	private CallAgentProjectResponse submitAgentProject(long confirmationId, ProjectLocation projectLocation,
			   RunUserInfo runUserInfo, int queuePriority, int runPriority, JobData jobData,
	           String jobName, SubmitSourceType submitSource, int submitSourceId, int submitSourceAltId,
	           String submitSourceName, int categoryId, int agentId, int agentGroupId, 
	           long endTime, JobType jobType,RepetitionRule repetitionRule, String onSuccessEmails, 
	           boolean onSuccessAttachJobLog,String onFailureEmails,boolean onFailureAttachJobLog,
	           long callerJobId,int callerProjectId, JobRunMode runMode)
	throws JobFailedException
	{
		long submitTime = System.currentTimeMillis();
		CallAgentProjectResponse response = new CallAgentProjectResponse();		
		long executionId = confirmationId;
		response.setExecutionId(executionId);
		
		ProjectVO pvo = null;	
		try {		
			pvo = ProjectAPI.getDetails(new SystemSession(),projectLocation.getLocation(),categoryId,true);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
			throw new JobFailedException(confirmationId,"Unable to find Project");
		}
				
				
		String agentName = null;		
		UserVO usrvo = null;	
		try {
			if (!runUserInfo.isAuthenticated()) {
				AdminClientLoginContext credentials = 
					new AdminClientLoginContext(runUserInfo.getUsername(),runUserInfo.getPassword(),false);
				
				LoginMethods.getCache().loginUser(credentials);
			}
			
			usrvo = LoginUtilities.getUserDetails(runUserInfo.getUsername());		
		}
		catch (LoginException e) {
			response.setStatus("F");
			response.setException(new JobFailedException(confirmationId,e.getMessage()));
			response.setMessage(e.getMessage());
			return response;
		}
		
		try {			
			agentName = AgentAPI.getAgentName(agentId);			
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
			response.setStatus("F");
			response.setException(new JobFailedException(confirmationId,"Unable to find Agent"));
			response.setMessage("Unable to find Agent");
			return response;
		}
		
		String agentGroupName = null;
		if (agentGroupId > 0) {			
			try {				
				agentGroupName = AgentGroupAPI.getGroupName(agentGroupId);			
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(),e);
				response.setStatus("F");
				response.setException(new JobFailedException(confirmationId,"Unable to find Agent Group"));
				response.setMessage("Unable to find Agent Group");
				return response;
			}
		}			
		
		AuthorizationContext ctx = null;		
		// With a group id, authorisation is checked against the group. Otherwise it is checked
		// against the agent, and the boolean marks which kind of target the id refers to.
		if (agentGroupId > 0) {
			ctx = new AuthorizationContext(usrvo.getId(), false,agentGroupId);
		}
		else {
			ctx = new AuthorizationContext(usrvo.getId(), true,agentId);
		}			
		
		try {
			int projectId = pvo.getId();			
			String pname = JobNameResolver.resolveJobName(jobName, pvo.getProjectXML());				
						
			String projectBundle = null;
			try
			{
				if(!AuthorizationAPI.isActionAllowed(IAMAction.PROJECTCATEGORIES_EXECUTE, ctx)) {	
					String mes = MessageFormat.format(
		 		            RuntimeMessages.getSystemString("error.notAuthorized"), 
		 		            runUserInfo.getUsername(), 
		 		            projectLocation);
					
					throw new JobFailedException(confirmationId,mes);
				}					
				
				projectBundle = getProjectBundle(pvo,projectLocation.getDomain(),executionId,jobData,
						           categoryId,runUserInfo.getPassword(),repetitionRule,submitSource,
						           submitSourceId,onSuccessEmails, onSuccessAttachJobLog,onFailureEmails,
						           onFailureAttachJobLog,runMode,usrvo,pname);			}
			catch (Exception e) {
				JobVO job = new JobVO();
				job.setId(confirmationId);
				job.setProjectId(pvo.getId());
				job.setProjectName(projectLocation.getName());
				job.setProjectFolder(projectLocation.getFolder());
				job.setRunUser(runUserInfo.getUsername());
				job.setQueuePriority(queuePriority);
				job.setRunPriority(runPriority);
				job.setSubmitTime(new Timestamp(submitTime));
				job.setStartTime(new Timestamp(submitTime));
				
				if (SystemInfo.isClusterEnabled()) {				
					job.setSystemName(SystemInfo.getName());
				}
				
				job.setLogLocation("");
				job.setStatus("F");
				job.setRemarks(e.getMessage());	
				job.setRunMode(runMode);
				job.setJobName(pname);
				job.setSubmitSource(submitSource);
				job.setSubmitSourceId(submitSourceId);
				job.setSubmitSourceName(submitSourceName);
				job.setDomain(projectLocation.getDomain());
				job.setAgentId(agentId);
				job.setAgentName(agentName);
				job.setAgentGroupId(agentGroupId);
				job.setAgentGroupName(agentGroupName);
				
				JobAPI.insertCompletedJob(new SystemSession(), job);
				
				throw e;				
			}
				
			JobQueueVO jqvo = new JobQueueVO();
			jqvo.setId(-1);
			jqvo.setName("Agent");
			jqvo.setPriority(queuePriority);
			
			Object wait = null;
			if (runMode == JobRunMode.INTERACTIVE) {
				wait = InteractiveJobVault.getInstance().createSyncObject(confirmationId);
			}
			else {
				wait = new Object();
			}
			
			// The row is written and the request sent while holding the sync object, so the
			// agent's result cannot notify before this thread waits.
			synchronized (wait) {				
				addSubmittedJobToTable(null, confirmationId, jqvo, queuePriority, 
						runPriority, projectLocation, runUserInfo, pname,agentId,
						agentGroupId,submitTime,jobData,submitSource,submitSourceId, 
						submitSourceAltId, submitSourceName, projectId, endTime, 
						jobType, repetitionRule, onSuccessEmails, onSuccessAttachJobLog, 
						onFailureEmails, onFailureAttachJobLog, callerJobId, 
						callerProjectId, runMode,confirmationId,submitTime);					
			
				submitProjectToAgent(confirmationId, jqvo, projectBundle, queuePriority, 
						              runPriority,projectLocation,runUserInfo, pname, agentId, 
						              agentName, agentGroupId, agentGroupName, submitTime, 
						              submitSource, submitSourceId, submitSourceAltId, submitSourceName, 
						              projectId, endTime, jobType, repetitionRule, onSuccessEmails, 
						              onSuccessAttachJobLog, onFailureEmails, onFailureAttachJobLog, 
						              callerJobId, callerProjectId, runMode,0,submitTime);

				if (runMode == JobRunMode.INTERACTIVE) {
					ProjectStatus status = InteractiveJobVault.getInstance().getStatus(confirmationId);
					boolean timeout = false;
					while (!status.isJobDone() && !timeout) {
						wait.wait(30000);				
						timeout = status.isTimedOut(REMOTE_JOB_TIMEOUT);
					}
					
					// On timeout the job status is left in the vault, and the catch only removes
					// the sync object.
					if (timeout) {
						throw new JobFailedException(confirmationId,RuntimeMessages.getSystemString("error.jobtimeout"));
					}
					
					InteractiveJobVault.getInstance().removeJobStatus(confirmationId);
					
					response.setStatus(status.getStatus());	
					// Any status other than "S" is treated as a failure, and the agent's error
					// message is passed back to the caller.
					if (!status.getStatus().equals("S"))
					{
						response.setException(new JobFailedException(confirmationId,status.getErrorMessage()));	
						response.setStatus(status.getStatus());
						response.setMessage(status.getErrorMessage());
					}
				}
				else {
					// "Sub" marks a batch job that was handed to the agent without waiting for its
					// result.
					response.setStatus("Sub");
				}
			}			
		} 
		catch (JobFailedException e) {
			// The sync object is removed on every failure path, so a failed interactive submit
			// leaves nothing waiting in the vault.
			if (runMode == JobRunMode.INTERACTIVE) {
				InteractiveJobVault.getInstance().removeSyncObject(confirmationId);;
			}
			
			response.setStatus("F");
			response.setException(e);
			response.setMessage(e.getMessage());
		}
		catch (Exception e) {			
			if (runMode == JobRunMode.INTERACTIVE) {
				InteractiveJobVault.getInstance().removeSyncObject(confirmationId);;
			}
			
			LOGGER.error(e.getMessage(),e);
			response.setException(new JobFailedException(confirmationId,e));	
			response.setStatus("F");
			response.setMessage(e.getMessage());
		}
		
		return response;
	}
	
	
	/**
	 * Interactive jobs go straight to the active table, because they run at once on the agent.
	 * Scheduled, repeating and plain jobs go to the queued table instead. Every branch raises
	 * JobFailedException when the insert did not happen.
	 */
	private void addSubmittedJobToTable(Connection conn,long confirmationId, JobQueueVO jqvo, 
			                  int queuePriority, int runPriority, ProjectLocation projectLocation,
			                  RunUserInfo runUserInfo, String jobName,int agentId,int agentGroupId,
			                  long submitTime,JobData jobData,SubmitSourceType submitSource,
			                  int submitSourceId,int submitSourceAltId,String submitSourceName,
			                  int projectId, long endTime,JobType jobType, RepetitionRule repetitionRule,
			                  String onSuccessEmails,boolean onSuccessAttachJobLog,String onFailureEmails,
			                  boolean onFailureAttachJobLog,long callerJobId,int callerProjectId, 
			                  JobRunMode runMode,long executionId,long startTime) 
	throws JobFailedException 
	{
		boolean added = false;
		
		if (runMode == JobRunMode.INTERACTIVE) {
			File f = LogManagerSettings.getInstance().getLogsDirectory();
			// Job logs are grouped in one folder per ISO date of the start time. The file is named
			// after the confirmation id plus the configured extension. submitProjectToAgent builds
			// the same path, so the two must stay in step.
			f = new File(f,DPAConstants.getISODateFormatter().format(new Date(startTime)));
			if(!f.exists())
				f.mkdirs();
			String extension = LogManagerSettings.getInstance().getJobLogExtension();
			File logLocation = new File(f,confirmationId+extension);
						
			added = addToActiveJobTable(conn,confirmationId,projectId,projectLocation.getName(),
	         projectLocation.getFolder(),projectLocation.getDomain(),jqvo.getId(),jqvo.getName(),
	         runUserInfo.getUsername(),queuePriority,runPriority,runMode,submitTime,
	         startTime,logLocation.getAbsolutePath(),SystemInfo.getName(),jobName,submitSource,submitSourceId, 
             submitSourceAltId,submitSourceName,agentId,agentGroupId,executionId);
			
			if (!added) {
				throw new JobFailedException(confirmationId,"Unable to add job to the Active Jobs table.");
			}
		}
		else if (jobType == JobType.SCHEDULED_JOB) {
			// A scheduled job keeps its repetition definition but gets no end time.
			added = addToQueuedJobs(conn,confirmationId,submitTime,projectLocation,runUserInfo,
		              jqvo,queuePriority,runPriority,jobType,
	                  (repetitionRule != null)?repetitionRule.getDefinition():null,
					    jobData,onSuccessEmails,onSuccessAttachJobLog,onFailureEmails,
					    onFailureAttachJobLog,jobName,submitSource,submitSourceId,submitSourceName,
					    agentId,agentGroupId,executionId);
		}
		else {
			if (jobType != JobType.JOB) {				
				added = addToQueuedJobs(conn,confirmationId,submitTime,projectLocation,runUserInfo,
			              jqvo,queuePriority,runPriority,jobType,
		                  (repetitionRule != null)?repetitionRule.getDefinition():null,
		                  endTime,jobData,onSuccessEmails,onSuccessAttachJobLog,
		                  onFailureEmails,onFailureAttachJobLog,callerJobId,callerProjectId,
		                  jobName,submitSource,submitSourceId,submitSourceName,agentId,agentGroupId,executionId);
			}
			else {//normal submission to a queue
				added = addToQueuedJobs(conn,confirmationId,submitTime,projectLocation,runUserInfo,
		                                 jqvo,queuePriority,runPriority,jobData,jobName,submitSource,
		                                 submitSourceId,submitSourceName,agentId,agentGroupId,executionId);	
				
				if (!added) {
					throw new JobFailedException(confirmationId,"Unable to add job to the Queued Jobs table.");
				}
			}
		}
	
		if (!added) {
			throw new JobFailedException(confirmationId,"Unable to add job to the Queued Jobs table.");
		}
	}
	

	/**
	 * For interactive runs, writes the header of the local job log before contacting the agent.
	 * Any failure after that, including a disconnected agent or an unsuccessful reply, marks the
	 * job as failed to submit and rethrows.
	 */
	private void submitProjectToAgent(long confirmationId, JobQueueVO jqvo, String projectBundle, 
                     int queuePriority, int runPriority, ProjectLocation projectLocation,
					 RunUserInfo runUserInfo, String jobName,int agentId,String agentName,
					 int agentGroupId,String agentGroupName, long submitTime, SubmitSourceType submitSource, 
					 int submitSourceId,int submitSourceAltId,String submitSourceName,
					 int projectId, long endTime, JobType jobType, RepetitionRule repetitionRule,
					 String onSuccessEmails,boolean onSuccessAttachJobLog,String onFailureEmails,
					 boolean onFailureAttachJobLog,long callerJobId,int callerProjectId, 
					 JobRunMode runMode,long executionId,long submitJobTime)
	throws Exception 
	{
		boolean interactive = (runMode == JobRunMode.INTERACTIVE) ? true : false;
		
		if (interactive) {
			File f = LogManagerSettings.getInstance().getLogsDirectory();
			f = new File(f,DPAConstants.getISODateFormatter().format(new Date(submitJobTime)));
			if(!f.exists())
				f.mkdirs();
			String extension = LogManagerSettings.getInstance().getJobLogExtension();
			File logLocation = new File(f,confirmationId+extension);
			
			FileLogger flDump = new FileLogger(logLocation,true);
			
			// Set formatter for dump file here before starting it up
			flDump.setFormatter(LogManagerSettings.getInstance().getJobLogFormatter());		

			flDump.open();
			
			flDump.log(MessageType.INFO, ProjectMessages.getJobStartTime(submitJobTime));
			flDump.log(MessageType.INFO, ProjectMessages.getJobNumberMessage(confirmationId));
			flDump.log(MessageType.INFO, ProjectMessages.getJobProjectName(projectLocation.getLocation()));
			flDump.log(MessageType.INFO, ProjectMessages.getJobSubmittedByMessage(submitSourceName));
			flDump.log(MessageType.INFO, ProjectMessages.getJobSubmittedFromMessage(submitSource));
			
			flDump.close();
		}

		
		try {	
			if (!AgentConnectionManager.getInstance().isAgentConnected(agentId))
			{
				throw new JobFailedException(confirmationId,"Agent is not connected");
			}
			
			AbstractRequestMessage rm = null;
			ConnectedAgent connectedAgent = AgentConnectionManager.getInstance().getConnectedAgent(agentId);
			// Agents whose control pipeline is older than VERSION_3 are sent the original request
			// message. Newer agents get the V2 message.
			if( connectedAgent.getProtocolVersion().getControlPipelineVersion().getVersion() < ControlPipelineVersion.VERSION_3.getVersion())
			{
				rm = new SubmitProjectRequest(1,confirmationId,queuePriority,runPriority,
	                                          projectBundle,submitTime,AgentAPI.getAgentName(agentId), interactive,projectId);
			}
			else
			{
				rm = new SubmitProjectRequestV2(1,confirmationId,queuePriority,runPriority,
                        projectBundle,submitTime,AgentAPI.getAgentName(agentId), interactive,projectId);
			}
			
			// The last-run info is updated before the request is sent, so it changes even when the
			// agent rejects the job.
			ProjectAPI.updateLastRunInfo(new SystemSession(),projectId,runUserInfo.getUsername(),new Timestamp(submitTime));
			
			AbstractReplyMessage reply = AgentConnectionManager.getInstance().sendRequest(rm,agentId);
			if (!reply.isSuccessful())
				throw new JobFailedException(confirmationId,reply.getMessage());	
	    }
		catch (Exception e) {
			JobAPI.updateJobAsFailedToSubmit(projectId, confirmationId, 
					runMode, submitTime, System.currentTimeMillis(), "F", 
					e.getMessage(), repetitionRule, onSuccessEmails, onSuccessAttachJobLog, 
					onFailureEmails, onFailureAttachJobLog,runUserInfo.getPassword());
			
			throw e;
		}
	}
	
	/**
	 * Compiles the project for agent runtime, then serialises it together with job data and
	 * category variables into the bundle XML sent to the agent. Only the first compiler error is
	 * reported.
	 */
	private String getProjectBundle(ProjectVO pvo,DomainVO domain,long confirmationId,JobData jobData,int categoryId,
			String password,RepetitionRule repetitionRule,SubmitSourceType submitSource,
			int submitSourceId,String onSuccessEmails,boolean onSuccessAttachJobLog,
			String onFailureEmails,boolean onFailureAttachJobLog, JobRunMode runMode,
			UserVO usrvo,String pname)
	throws JobFailedException, ParserConfigurationException, TransformerConfigurationException,IOException, TransformerException
	{	
		com.evtenia.ga.projects.compiler.Compiler compiler = CompilerFactory.getCompiler(CompilerType.AGENT_RUNTIME,pvo.getAgentId(),pvo.getAgentGroupId(),usrvo.getId(),domain,SystemInfo.getAdminInterfaceLocale());
		
		Project project = compiler.compile(pvo.getProjectXML(),null);
		
		Decompiler decompiler = new Decompiler(SystemInfo.getAdminInterfaceLocale());
		String errorString = "";
		if (!compiler.hasErrors())
		{
			String projectString = decompiler.decompile(project);
						
			ProjectUtilities.setInbuiltPropertiesAgents(project,usrvo);
			
			List variableList = project.getVariableElements();
			
			if (jobData != null) {
				Properties properties = jobData.getProperties();
				Iterator iterator = properties.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					Object value = properties.get(key);
					// FileList values holding AgentFile entries are converted to plain agent
					// paths. The element type is checked on the first entry only, so an empty list
					// fails here.
					if (value instanceof FileList) {
						FileList fileList = (FileList) value;
						if (fileList.get(0) instanceof AgentFile) {
							value = (FileList) value;
							FileList fl = new FileList(((FileList) value).getSize());
							Iterator fileIterator = ((FileList) value).iterator();
							while (fileIterator.hasNext()) {
								AgentFile agentFile = (AgentFile) fileIterator.next();
								fl.add(agentFile.getAgentPath());
							}
							value = fl;
						}
						else if (fileList.get(0) instanceof RemoteFile) {
							value = fileList;
						}
					}
					Variable variable = new Variable(null);
					variable.setNameAttribute(key);
					variable.setValue(value);
					variableList.add(variable);
				}
			}
			
			List<CategoryVariableVO> cvvoList = null;
			// Category variables are made immutable, so the project cannot overwrite them at run
			// time.
			cvvoList = CategoryVariablesCache.getInstance().getVariables(pvo.getCategoryId(), (categoryId == pvo.getCategoryId()));
			
			for (CategoryVariableVO cvvo:cvvoList)
			{
				Variable variable = new Variable(null);
				variable.setNameAttribute(cvvo.getName());
				variable.setValue(cvvo.getValue());
				variable.makeImmutable();
				variableList.add(variable);
				variable = null;
			}
			
			boolean hasRepetionRule = false;
			String repetitionRuleDef = "";
			long endTime = 0;			
			// Without a repetition rule, the bundle carries an empty definition and an end time of
			// 0.
			if (repetitionRule != null) {
				hasRepetionRule = true;
				repetitionRuleDef = repetitionRule.getDefinition();
				endTime = repetitionRule.getEndTime();
			}
			
			ProjectBundle bundle = new ProjectBundle(1,projectString,variableList,password,hasRepetionRule,
                    repetitionRuleDef,endTime,submitSource, submitSourceId, onSuccessEmails, onSuccessAttachJobLog,  
                    onFailureEmails,onFailureAttachJobLog,pname);
			
			return bundle.getXML();
		}
		else
		{
			errorString = compiler.getErrors().get(0).getSummary();
			throw new JobFailedException(confirmationId, errorString);
		}		
	}
	
	
	private void initializeJobLog(long time, long jobNumber,Job job)
	{
		File logFile = JobAPI.initializeJobLogFile(time,jobNumber);
		JobExceptionLogger exceptionLogger = JobAPI.initializeJobExceptionLogger(logFile,jobNumber);
		
    	// Setup the loging properties for this job. 
        job.setJobLogFile(logFile);   
        job.setJobLogger(exceptionLogger);
	}
	
}
