/*
 * Runs one submission of a project on the thread that calls run(). run() authenticates the run
 * user, checks domain membership, project existence and execute rights, and compiles the project
 * file. It then applies property overrides and executes the project, and the finally block always
 * writes the outcome to the job tables and sends SLA events. The job is also an execution
 * listener, so between project components it checks the state that other threads change through
 * cancel, hold, breakPoint, step, resume, skip and release. The state and held flag are shared
 * under this object's monitor: holdJob waits on it and the control methods call notifyAll. Before
 * run, the setters must supply at least projectLocation, runUserInfo, the job log file and logger,
 * projectId and domain, because run reads them without null checks.
 */
package com.evtenia.ga.projects.runtime;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.logging.JobExceptionLogger;
import com.evtenia.dpa.logging.LogEvent;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.dpa.security.AdminClientLoginContext;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GoDriveProjectFile;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.secureform.PayloadVariable;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementEngine;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.PayloadVariableVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.ExecutableProjectComponent;
import com.evtenia.ga.projects.ExecutionCancelledException;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.ExecutionListener;
import com.evtenia.ga.projects.PackageVariable;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.util.JobState;
import com.evtenia.ga.ui.admin.projects.designer.Debugger;
import com.evtenia.projects.context.JobInterface;

import java.io.File;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Job implements Runnable, Comparable<Job>, ExecutionListener, JobInterface
{
    /**
     * System-wide log for start, finish and database errors; per-job messages go through log() to
     * jobLogger instead.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(Job.class);
    /**
     * Shared registry of running jobs: executeProject registers this job just before the project
     * executes, and run's finally block unregisters it.
     */
    private static Runtime runtime = Runtime.getInstance();
    /**
     * Key for the active and completed job rows, and part of every job message and of the MAC
     * check in checkLogin.
     */
    private final long jobNumber;
    /**
     * Milliseconds since the epoch, taken at construction; compareTo uses it to break ties between
     * equal queue priorities.
     */
    private long submitTime = 0;
    /**
     * Only set through setStartTime, never by run; it feeds the last-run info, the SLA timestamps
     * and timeTaken in updateJobTables.
     */
    private long startTime = 0;
    private long endTime = 0;
    private ProjectLocation projectLocation = null;
    private RunUserInfo runUserInfo = null;
    private JobQueueVO jobQueue = null;
    private JobRunMode jobRunMode = null;
    /**
     * Defaults to 5; in compareTo a larger value sorts earlier.
     */
    private int queuePriority = 0;
    /**
     * Applied as the worker thread's priority for the length of run and restored afterwards;
     * Thread.setPriority accepts only 1 to 10.
     */
    private int runPriority = 0;
    /**
     * String properties that overrideProperties turns into project variables before the object
     * properties are applied.
     */
    private JobData jobData = null;
    /**
     * Object-valued overrides; the key "form" holds a PayloadVariable that marks secure-form
     * submissions.
     */
    private Map<String, Object> objectProperties = null;
    private String callerProjectLocation = null;
    private String callerProjectId = null;
    private File projectFile = null;
    private UserVO userVO = null;
    /**
     * Zero makes validateProject fail the job as project not found.
     */
    private int projectId = 0;
    private int categoryId = 0;
    /**
     * Captured at the start of run so that other threads can interrupt it through cancel(String),
     * and so that cancelJob can test its interrupt flag.
     */
    private Thread thread = null;
    private JobExceptionLogger jobLogger = null;
    private File jobLogFile = null;
    private Project project = null;
    /**
     * Null means the run succeeded; updateJobTables derives the stored status and remarks from it.
     */
    private JobFailedException exception = null;
    /**
     * Last Task whose execution started; its label names the failing step when run catches an
     * unchecked Throwable.
     */
    private Task currentTask = null;
    /**
     * True while the job thread is parked in holdJob's wait loop; cleared by step, resume, skip,
     * releaseJob and holdJob's exit.
     */
    private boolean held = false;
    /**
     * User who last held, cancelled or released the job; it fills the held, released and cancelled
     * messages.
     */
    private String lastModifiedBy = null;
    private String systemName = null;
    /**
     * Only takes effect when a debugger is also set; the debugger is then added as a log listener
     * after compiling.
     */
    private boolean debugMode = false;
    private Debugger debugger = null;
    /**
     * Starts as STEP; HOLD and BREAK make holdJob block, CANCEL makes cancelJob throw, and run
     * ends by setting FINISHED.
     */
    private JobState state = null;
    /**
     * Component a breakpoint stopped before; breakPoint moves the old value into previousTask, and
     * run clears it when the job finishes.
     */
    private ExecutableProjectComponent nextTask = null;
    private ExecutableProjectComponent previousTask = null;
    /**
     * Becomes true only after every check, the compile and the overrides succeeded, just before
     * the project executes.
     */
    private boolean started = false;
    /**
     * Set from outside through setRunning; this class only clears it at the end of run.
     */
    private boolean running = false;
    private String jobName = null;
    private SubmitSourceType submitSource = null;
    /**
     * -1 means no source id was supplied; it is copied as-is into the job record.
     */
    private int submitSourceId = -1;
    private int submitSourceAltId = -1;
    private String submitSourceName = null;
    private DomainVO domain = null;
    /**
     * Zero means no source project, so handleServiceLevelAgreements sends no source-project event.
     */
    private int sourceProjectId = 0;
    /**
     * When non-empty, checkLogin verifies this MAC instead of logging in with the password.
     */
    private String encodedMessageAuthenticationCode;
    /**
     * Both mail lists default to an empty string and are only stored and returned by this class.
     */
    private String onSuccessEmails = null;
    private String onFailureEmails = null;

    /**
     * Creates a job with the given run mode and no job queue; priorities default to 5 and
     * submitTime is now.
     */
    public Job(long jobNumber, JobRunMode jobRunMode)
    {
        this.jobNumber = jobNumber;
        this.submitTime = System.currentTimeMillis();
        this.queuePriority = 5;
        this.runPriority = 5;
        this.state = JobState.STEP;
        this.jobRunMode = jobRunMode;

        this.onSuccessEmails = "";
        this.onFailureEmails = "";
    }

    /**
     * Creates a job for a queue; such jobs always get run mode BATCH.
     */
    public Job(long jobNumber, JobQueueVO jobQueue)
    {
        this.jobNumber = jobNumber;
        this.jobQueue = jobQueue;
        this.submitTime = System.currentTimeMillis();
        this.queuePriority = 5;
        this.runPriority = 5;
        this.state = JobState.STEP;
        this.jobRunMode = JobRunMode.BATCH;

        this.onSuccessEmails = "";
        this.onFailureEmails = "";
    }

    public UserVO getUserVO()
    {
        return this.userVO;
    }

    public long getJobNumber()
    {
        return this.jobNumber;
    }

    public long getSubmitTime()
    {
        return this.submitTime;
    }

    public void setSubmitTime(long submitTime)
    {
        this.submitTime = submitTime;
    }

    public long getStartTime()
    {
        return this.startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public long getEndTime()
    {
        return this.endTime;
    }

    public ProjectLocation getProjectLocation()
    {
        return this.projectLocation;
    }

    public void setProjectLocation(ProjectLocation projectLocation)
    {
        this.projectLocation = projectLocation;
    }

    public RunUserInfo getRunUserInfo()
    {
        return this.runUserInfo;
    }

    public void setRunUserInfo(RunUserInfo runUserInfo)
    {
        this.runUserInfo = runUserInfo;
    }

    public int getQueuePriority()
    {
        return this.queuePriority;
    }

    public void setQueuePriority(int queuePriority)
    {
        this.queuePriority = queuePriority;
    }

    public int getRunPriority()
    {
        return this.runPriority;
    }

    public void setRunPriority(int runPriority)
    {
        this.runPriority = runPriority;
    }

    public JobData getJobData()
    {
        return this.jobData;
    }

    public void setJobData(JobData jobData)
    {
        this.jobData = jobData;
    }

    public Map<String, Object> getObjectProperties()
    {
        return this.objectProperties;
    }

    public void setObjectProperties(Map<String, Object> objectProperties)
    {
        this.objectProperties = objectProperties;
    }

    public void setCallerProjectLocation(String callerProjectLocation)
    {
        this.callerProjectLocation = callerProjectLocation;
    }

    public void setCallerProjectId(String callerProjectId)
    {
        this.callerProjectId = callerProjectId;
    }

    public void setProjectId(int projectId)
    {
        this.projectId = projectId;
    }

    public int getProjectId()
    {
        return this.projectId;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }

    public int getCategoryId()
    {
        return this.categoryId;
    }

    public void setException(JobFailedException exception)
    {
        this.exception = exception;
    }

    public JobFailedException getException()
    {
        return this.exception;
    }

    public File getJobLogFile()
    {
        return this.jobLogFile;
    }

    public void setJobLogFile(File jobLogFile)
    {
        this.jobLogFile = jobLogFile;
    }

    public void setJobLogger(JobExceptionLogger jobLogger)
    {
        this.jobLogger = jobLogger;
    }

    public boolean isDebugMode()
    {
        return this.debugMode;
    }

    public void setDebugMode(boolean debugMode)
    {
        this.debugMode = debugMode;
    }

    public JobState getState()
    {
        return this.state;
    }

    public void setLastModifiedBy(String lastModifiedBy)
    {
        this.lastModifiedBy = lastModifiedBy;
    }

    public ExecutableProjectComponent getNextTask()
    {
        return this.nextTask;
    }

    public ExecutableProjectComponent getPreviousTask()
    {
        return this.previousTask;
    }

    public Debugger getDebugger()
    {
        return this.debugger;
    }

    public void setDebugger(Debugger debugger)
    {
        this.debugger = debugger;
    }

    /**
     * Converts the log path to forward slashes on platforms with another separator, e.g.
     * C:\logs\17.log becomes C:/logs/17.log; it needs jobLogFile to be set.
     */
    public String getJobLogLocation()
    {
        String jobLogLocation = this.jobLogFile.getPath();
        if (File.separatorChar != '/')
        {
            jobLogLocation = jobLogLocation.replace(File.separatorChar, '/');
        }
        return jobLogLocation;
    }

    public File getProjectFile()
    {
        return this.projectFile;
    }

    /**
     * Returns the captured thread's current stack, or null if run has not started; the field stays
     * set after run ends.
     */
    public StackTraceElement[] getStackTrace()
    {
        if (this.thread != null)
        {
            return this.thread.getStackTrace();
        }
        {
            return null;
        }
    }

    /**
     * Null until compileProject has produced the project.
     */
    public String getProjectName()
    {
        if (this.project != null)
        {
            return this.project.getName();
        }
        return null;
    }

    public com.evtenia.dpa.logging.Logger getLogger()
    {
        return jobLogger;
    }

    // Higher queue priority first, then earlier submission
    public int compareTo(Job job)
    {
        if (this.queuePriority < job.queuePriority)
        {
            return 1;
        }
        else if (this.queuePriority > job.queuePriority)
        {
            return -1;
        }
        else
        {
            if (this.submitTime < job.submitTime)
            {
                return -1;
            }
            else if (this.submitTime > job.submitTime)
            {
                return 1;
            }
        }
        return 0;
    }

    public void run()
    {
        // Saved so that cancel(String) can interrupt this thread and cancelJob can see the
        // interrupt.
        this.thread = Thread.currentThread();
        // With the default 5 on a thread at normal priority 5 nothing changes; otherwise the old
        // value is restored in the finally block.
        int oldPriority = this.thread.getPriority();
        if (this.runPriority != oldPriority)
        {
            this.thread.setPriority(this.runPriority);
        }

        try
        {
            // The start message goes to the system log; the attribute lines go to the job log.
            logJobStartMessage();
            logJobAttributes();

            // checkLogin fills userVO, which checkDomain, checkAuthority and compileProject read,
            // so it must come first.
            checkLogin();

            checkDomain();

            validateProject();

            checkAuthority();

            // Runs only after all checks pass, so refused runs do not update the project's
            // last-run info; its own failures are only logged.
            updateProjectLastRunInfo();

            // The project file must be resolved before compileProject reads its XML.
            this.projectFile = this.projectLocation.getFile();
            compileProject();

            // Listeners can only be attached after compileProject has created the project.
            this.project.addLogListener(this.jobLogger);

            // Registering as execution listener is what lets executionStarted and
            // executionFinished apply cancel and hold requests between components.
            this.project.addExecutionListener(this);
            if (this.debugMode && this.debugger != null)
            {
                this.project.addLogListener(this.debugger);
                log(MessageType.INFO, RuntimeMessages.getSystemString("info.debugMode"));
            }

            // Built-in properties go in before overrideProperties, which then adds or replaces
            // variables by name.
            ProjectUtilities.setInbuiltProperties(this.project, this.jobNumber,
                    this.jobLogFile, this.userVO, this.runUserInfo.getUsername(), this.callerProjectLocation,
                    this.callerProjectId, this.categoryId, this.jobName);

            overrideProperties();

            this.started = true;
            executeProject();
        }
        catch (JobFailedException e)
        {
            this.exception = e;
        }
        catch (ExecutionCancelledException e)
        {
            this.exception = new JobFailedException(this.jobNumber, e);
        }
        catch (ExecutionException e)
        {
            this.exception = new JobFailedException(this.jobNumber, e);
        }
        catch (Throwable e)
        {
            // Uses the label of the last started task, or "Runtime" when no task has started yet.
            String msg = ProjectMessages.getUncheckedExceptionError(
                    this.currentTask != null ? this.currentTask.getLabel() :
                            "Runtime", e);
            this.exception = new JobFailedException(this.jobNumber, msg, e);
        }
        finally
        {
            // endTime is taken first so that timeTaken and the end-time log line use the same
            // value.
            this.endTime = System.currentTimeMillis();
            runtime.unregister(this.jobNumber);
            logJobFinishedMessage();

            // On finish the pending task becomes the previous one and no next task remains.
            this.previousTask = this.nextTask;
            this.nextTask = null;
            Thread thread = this.thread;
            // Clears the current thread's interrupt status, so an interrupt from cancel(String)
            // does not carry into the logging and database calls that follow.
            Thread.interrupted();
            this.state = JobState.FINISHED;

            if (this.exception != null)
            {
                // The failure goes into the job log while the logger is still open.
                log(new LogMessage(this.exception, true, true));
            }
            // Written before the logger is closed, since the record includes jobLogger's exception
            // count.
            updateJobTables();
            if (oldPriority != this.runPriority)
            {
                this.thread.setPriority(oldPriority);
            }
            log(MessageType.INFO, ProjectMessages.getJobEndTime(this.endTime));
            if (this.jobLogger != null)
            {
                this.jobLogger.close();
            }
            this.running = false;
            // SLA events are sent last, after the job record is stored. This runs even for failed
            // jobs; a job with no domain set sends none.
            handleServiceLevelAgreements();
        }
    }

    /**
     * Formats the job number and project location into the start message for the system log only.
     */
    private void logJobStartMessage()
    {
        String startMsg = MessageFormat.format(
                RuntimeMessages.getSystemString(
                        "info.jobStarted"),
                new Object[]{String.valueOf(this.jobNumber),
                        this.projectLocation});

        LOGGER.info(startMsg);
    }

    /**
     * Logs success at info level, or failure at error level with the stored exception attached.
     */
    private void logJobFinishedMessage()
    {
        if (this.exception == null)
        {
            String endMsg = MessageFormat.format(
                    RuntimeMessages.getSystemString(
                            "info.jobFinished"),
                    new Object[]{String.valueOf(this.jobNumber)});

            LOGGER.info(endMsg);
        }
        else
        {
            String endMsg = MessageFormat.format(
                    RuntimeMessages.getSystemString(
                            "error.jobFailed"),
                    new Object[]{String.valueOf(this.jobNumber)});

            LOGGER.error(endMsg, this.exception);
        }
    }

    /**
     * Builds the record common to the job tables with projectId 0; updateJobTables then sets the
     * real id, end time, status and remarks. The queue name is filled only for queued jobs and the
     * system name only when clustering is on.
     */
    protected JobVO createJobVOForAdd()
    {
        JobVO jobVO = new JobVO();
        jobVO.setId(this.jobNumber);
        jobVO.setProjectId(0);
        jobVO.setProjectName(this.projectLocation.getName());
        jobVO.setProjectFolder(this.projectLocation.getFolder());
        jobVO.setJobName(this.jobName);
        jobVO.setSubmitSource(this.submitSource);
        jobVO.setSubmitSourceId(this.submitSourceId);
        jobVO.setSubmitSourceAltId(this.submitSourceAltId);
        jobVO.setSubmitSourceName(this.submitSourceName);
        jobVO.setRunUser(this.runUserInfo.getUsername());
        jobVO.setQueuePriority(this.queuePriority);
        jobVO.setRunPriority(this.runPriority);
        jobVO.setRunMode(this.jobRunMode);
        jobVO.setSubmitTime(new Timestamp(this.submitTime));
        jobVO.setStartTime(new Timestamp(this.startTime));
        jobVO.setLogLocation(getJobLogLocation());
        jobVO.setDomain(this.domain);
        if (this.jobQueue != null)
        {
            jobVO.setJobQueueName(this.jobQueue.getName());
        }
        if (SystemInfo.isClusterEnabled())
        {
            jobVO.setSystemName(SystemInfo.getName());
        }
        return jobVO;
    }

    /**
     * Status is "S" when exception is null, "C" when its cause is an ExecutionCancelledException,
     * and "F" otherwise; remarks are the success text or the exception message.
     */
    private void updateJobTables()
    {
        JobVO jobVO = createJobVOForAdd();
        jobVO.setId(this.jobNumber);
        jobVO.setProjectId(this.projectId);
        jobVO.setRunPriority(this.runPriority);
        jobVO.setEndTime(new Timestamp(this.endTime));
        // Example: start 10,000 and end 12,500 give 2,500 milliseconds.
        jobVO.setTimeTaken(this.endTime - this.startTime);
        String status = null;
        if (this.exception == null)
        {
            status = "S";
        }
        else
        {
            Throwable cause = this.exception.getCause();
            if (cause != null && (cause instanceof ExecutionCancelledException))
            {
                status = "C";
            }
            else
            {
                status = "F";
            }
        }
        jobVO.setStatus(status);
        if (this.exception == null)
        {
            jobVO.setRemarks(
                    RuntimeMessages.getSystemString("remarks.success"));
        }
        else
        {
            jobVO.setRemarks(this.exception.getMessage());
        }
        jobVO.setExceptionCount(this.jobLogger.getExceptionLogNumber());
        try
        {
            // A failed insert is only logged and the active-row delete below still runs.
            JobAPI.insertCompletedJob(new SystemSession(), jobVO);
        }
        catch (Throwable e)
        {
            LOGGER.error(
                    "Failed to insert the job to the completed jobs data store \n" +
                            jobVO, e);
        }
        try
        {
            // The active-job row is removed only after the completed-job row is written, so a
            // status lookup in between finds the job in one of them. A failure to remove it is
            // only logged.
            JobAPI.deleteActiveJob(new SystemSession(), this.jobNumber);
        }
        catch (Throwable e)
        {
            LOGGER.error(
                    "Failed to remove the job from the Active Jobs data store: " +
                            this.jobNumber, e);
        }
    }

    /**
     * Writes the job's header lines to the job log; the system line appears only when clustering
     * is enabled.
     */
    private void logJobAttributes()
    {
        log(MessageType.INFO, ProjectMessages.getJobStartTime(this.startTime));
        log(MessageType.INFO,
                ProjectMessages.getJobNumberMessage(this.jobNumber));
        log(MessageType.INFO, ProjectMessages
                .getJobProjectName(this.projectLocation.getLocation()));
        log(MessageType.INFO, ProjectMessages
                .getJobSubmittedByMessage(this.submitSourceName));
        log(MessageType.INFO,
                ProjectMessages.getJobSubmittedFromMessage(this.submitSource));
        if (SystemInfo.isClusterEnabled())
        {
            log(MessageType.INFO, ProjectMessages.getJobSystemMessage());
        }
        log(MessageType.INFO, ProjectMessages.getProductInfoForJobLog());
    }

    /**
     * Without a MAC, the user's name and password go through the login cache, and a LoginException
     * fails the job. With a MAC, no password login happens: the user's encrypted secret key is
     * copied into runUserInfo and the MAC is checked against username, decrypted key, job number
     * and project location. Both paths load the user details into userVO, and the authenticated
     * flag is set only when nothing threw.
     */
    private void checkLogin()
            throws JobFailedException
    {
        try
        {
            if (StringUtilities.isEmpty(encodedMessageAuthenticationCode))
            {
                AdminClientLoginContext context = new AdminClientLoginContext(
                        this.runUserInfo.getUsername(),
                        this.runUserInfo.getPassword(), false);
                LoginMethods.getCache().loginUser(context);
            }
            this.userVO =
                    LoginUtilities.getUserDetails(this.runUserInfo.getUsername());
            this.userVO.setPassword(this.runUserInfo.getPassword());
            if (StringUtilities.isNotEmpty(encodedMessageAuthenticationCode))
            {
                this.runUserInfo.setEncryptedSecretKey(this.userVO.getEncryptedSecretKey());
                JobRunUtil.verifyJobRunMac(encodedMessageAuthenticationCode, this.runUserInfo.getUsername(),
                        this.runUserInfo.getDecryptedSecretKey(), this.jobNumber, this.projectLocation);
            }
        }
        catch (LoginException | CryptoException e)
        {
            throw new JobFailedException(this.jobNumber, e);
        }
        this.runUserInfo.setAuthenticated(true);
    }

    /**
     * With no domain set, a user with at least one domain passes; otherwise one of the user's
     * domains must have the job's domain id.
     */
    private void checkDomain()
            throws JobFailedException
    {
        boolean found = false;
        for (DomainVO domain : this.userVO.getDomains())
        {
            if (this.domain == null || domain.getId() == this.domain.getId())
            {
                found = true;
                break;
            }
        }

        if (!found)
        {
            throw new JobFailedException(this.jobNumber, "User '" +
                    this.runUserInfo.getUsername() + "' does " +
                    "not have access to domain '" + this.domain.getName() +
                    "'");
        }
    }

    /**
     * projectId is supplied by whoever built the job; 0 is read as an unknown project.
     */
    private void validateProject()
            throws JobFailedException
    {
        if (this.projectId == 0)
        {
            throw new JobFailedException(this.jobNumber, "Project '" +
                    this.projectLocation.getShortPath() + "' not found");
        }
    }

    /**
     * Both checks must pass: execute rights on the project record looked up by name and category,
     * and category execute rights in the job's domain. A lookup DAOException fails the job as
     * well.
     */
    private void checkAuthority()
            throws JobFailedException
    {
        ProjectVO projectVO = null;
        try
        {
            projectVO = ProjectAPI.getDetails(this.projectLocation.getName(),
                    this.categoryId);
        }
        catch (DAOException e)
        {
            throw new JobFailedException(this.jobNumber, e);
        }
        AuthorizationContext context =
                new AuthorizationContext(this.userVO.getId());

        if (AuthorizationAPI.isProjectActionAllowed(IAMAction.PROJECTS_EXECUTE,
                context, projectVO) &&
                AuthorizationAPI.isActionAllowedInDomain(
                        IAMAction.PROJECTCATEGORIES_EXECUTE, this.domain,
                        context))
        {
            return;
        }

        String msg = MessageFormat.format(
                RuntimeMessages.getSystemString(
                        "error.notAuthorized"),
                new Object[]{this.runUserInfo.getUsername(),
                        this.projectLocation});
        throw new JobFailedException(this.jobNumber, msg);
    }

    /**
     * Records the run user and start time as the project's last run; any failure is logged and the
     * job goes on.
     */
    private void updateProjectLastRunInfo()
    {
        try
        {
            ProjectAPI
                    .updateLastRunInfo(new SystemSession(), this.projectId,
                            this.runUserInfo.getUsername(),
                            new Timestamp(this.startTime));
        }
        catch (Throwable e)
        {
            LOGGER.error(
                    "Failed to update the last run time by user '" +
                            this.runUserInfo.getUsername() + "' for projectId " +
                            this.projectId + " to " +
                            this.startTime, e);
        }
    }

    private void handleServiceLevelAgreements()
    {
        // SLA events are keyed by domain, so a job with no domain set has none to send.
        if (this.domain == null)
        {
            return;
        }
        // Both events below use startTime converted to a LocalDateTime, not the end time.
        ServiceLevelAgreementEngine slaEngine =
                ServiceLevelAgreementEngine.getInstance();

        // first notify the source project slas, if any, about this job
        if (this.sourceProjectId != 0)
        {
            slaEngine.submitServiceLevelAgreementEvents(this.sourceProjectId,
                    this.domain.getId(), this.projectLocation.getLocation(),
                    this.projectId,
                    ServiceLevelAgreementUtilities.toLocalDateTime(
                            new Timestamp(this.startTime)));
        }

        // now notify this project sla, if any, that a new job started
        slaEngine.submitServiceLevelAgreementEvents(this.projectId,
                this.domain.getId(), this.projectLocation.getLocation(),
                ServiceLevelAgreementCategory.PROJECT,
                ServiceLevelAgreementUtilities.toLocalDateTime(
                        new Timestamp(this.startTime)));
    }

    /**
     * The compiler is built for this user, domain and admin locale. When there are errors only the
     * first error's summary is raised, and the runtime context is attached only to a project that
     * compiled.
     */
    private void compileProject()
            throws ExecutionException
    {
        com.evtenia.ga.projects.compiler.Compiler compiler = CompilerFactory.getCompiler(CompilerType.RUNTIME,
                this.userVO.getId(), this.domain, SystemInfo.getAdminInterfaceLocale());
        this.project = compiler
                .compile(ProjectAPI.getProjectXML(this.projectFile),
                        this.projectFile.getAbsolutePath());
        if (compiler.hasErrors())
        {
            List errors = compiler.getErrors();
            Message msg = (Message) errors.get(0);
            throw new ExecutionException(msg.getSummary());
        }
        this.project.setContext(new JobRuntimeContext(this, this.domain, this.project));
    }

    /**
     * String properties from jobData are applied first and object properties second, so when both
     * hold the same name the object value replaces the string one. Each override is logged to the
     * job log.
     */
    private void overrideProperties()
    {
        if (this.jobData != null)
        {
            Properties props = this.jobData.getProperties();
            Object[] names = props.keySet().toArray();
            for (Object obj : names)
            {
                String name = (String) obj;
                String value = props.getProperty(name);
                this.project.createOrReplaceVariable(name, value);
                String logMsg = MessageFormat.format(
                        RuntimeMessages.getSystemString(
                                "info.propertyOverride"),
                        new Object[]{name, value});
                log(MessageType.INFO, logMsg);
            }
        }
        if (this.objectProperties != null)
        {
            Map<String, PayloadVariableVO> payloadVariablesMap = new HashMap<>();

            // Only a PayloadVariable under the key "form" enables the secure-form handling below;
            // without it every object property is applied plainly.
            PayloadVariable payloadVariable = (PayloadVariable) this.objectProperties.get("form");
            if (payloadVariable != null)
            {
                PayloadVO payload = payloadVariable.getPayload();
                List<PayloadVariableVO> formVars = payload == null ? null : payload.getVariables();
                if(formVars != null)
                {
                    // Entries without a variable name are dropped, and for duplicate names the
                    // first is kept: two entries named amount leave only the first in the map.
                    payloadVariablesMap = formVars
                            .stream()
                            .filter(x->x.getVariableName() != null)
                            .collect(Collectors.toMap(PayloadVariableVO::getVariableName, pV->pV, (o,n)->o, HashMap::new));
                }
            }

            // Every key is applied, including "form" itself, which becomes a project variable too.
            for (Iterator i = this.objectProperties.keySet().iterator(); i
                    .hasNext(); )
            {
                String name = (String) i.next();
                Object obj = this.objectProperties.get(name);

                //set variable value
                Variable var = this.project.createOrReplaceVariable(name, obj);

                // secure form values need to be handled differently at runtime
                if(payloadVariable != null)
                {
                    // check if the variable is present in the list of variable in the payload
                    PayloadVariableVO payloadVariableVO = payloadVariablesMap.get(name);

                    // if the payload variable is present in the form payload and the data is encrypted
                    // set the value encrypted flag to true
                    if (isDataEncrypted(payloadVariableVO)) {
                        var.setValueEncrypted(true);
                    }

                    // group variables need to be handled differently.
                    // set up group variables in the variable object
                    var.setGroupVariables(checkForGroupVariables(name, obj, payloadVariableVO, payloadVariablesMap));
                }

                // PackageVariable and GoDriveProjectFile values are logged by class name only,
                // while other values are formatted as they are.
                String logMsg = MessageFormat.format(
                        RuntimeMessages.getSystemString("info.propertyOverride"),
                            name, (obj instanceof PackageVariable || obj instanceof GoDriveProjectFile) ? obj.getClass().getSimpleName() : obj);
                log(MessageType.INFO, logMsg);
            }
        }
    }

    /**
     * True only for a payload entry that is a text field, is flagged as encrypted and has a
     * non-empty value; an encrypted text field with an empty value yields false.
     */
    private boolean isDataEncrypted(PayloadVariableVO vo)
    {
        return vo != null && vo.getType().equals(SFComponentType.TEXT_FIELD) && vo.getDataEncrypted() && StringUtilities.isNotEmpty(vo.getVariableValue());
    }

    /**
     * Returns null unless the payload entry is a component group. For a group, every entry in the
     * payload map gets a Variable with a null value, marked encrypted when isDataEncrypted holds
     * for that entry.
     */
    private Map<String,Variable> checkForGroupVariables(String name, Object obj, PayloadVariableVO payloadVariableVO, Map<String, PayloadVariableVO> payloadVariablesMap){
        Map<String,Variable> groupVariables = null;

        // if the payload variable is present in the form payload and the variable is a group type
        // set up the group variables as variable object under the main object
        if(payloadVariableVO != null && payloadVariableVO.getType().equals(SFComponentType.COMPONENT_GROUP)) {
            groupVariables = new HashMap<>();
            for (String key : payloadVariablesMap.keySet()) {
                if(payloadVariablesMap.get(name) == null) continue;
                Variable var = new Variable(null);
                if (isDataEncrypted(payloadVariablesMap.get(key))) {
                    var.setValueEncrypted(true);
                }
                groupVariables.put(key, var);
            }
        }
        return groupVariables;
    }

    private void executeProject()
            throws ExecutionException
    {
        // A project that is not thread-safe may not start while the same project runs under a
        // lower job number. Example: with jobs 41 and 42 running, job 42 fails if the lookup
        // returns 41. A failed lookup leaves -1 and the job proceeds.
        if (!this.project.isThreadSafe())
        {
            long job = -1;
            try
            {
                job = JobAPI
                        .getRunningJobId(new SystemSession(), this.jobNumber,
                                this.projectId);
            }
            catch (DAOException e)
            {
                LOGGER.error(e.getMessage(), e);
            }

            if ((job > 0) && (job < this.jobNumber))
            {
                String msg = MessageFormat.format(
                        RuntimeMessages.getSystemString(
                                "error.notThreadSafe"),
                        this.project.getName(), String.valueOf(job));
                throw new ExecutionException(msg);
            }
        }
        // Registered only now, once every check has passed; the finally block in run unregisters
        // it on every path.
        runtime.register(this.jobNumber, this);
        this.project.execute();
    }

    /**
     * Called before each component runs. Because it calls cancelJob with no throws clause,
     * ExecutionCancelledException is unchecked and leaves this listener when the job is cancelled;
     * holdJob may block here until the job is released.
     */
    public void executionStarted(ExecutionEvent event)
    {
        Object source = event.getSource();
        if ((source instanceof Task))
        {
            this.currentTask = (Task) source;
        }
        cancelJob();
        holdJob();
    }

    /**
     * Applies the same cancel and hold checks after each component.
     */
    public void executionFinished(ExecutionEvent event)
    {
        cancelJob();
        holdJob();
    }

    public void executionCancelled(ExecutionEvent event)
    {
    }

    public void executionPaused(ExecutionEvent event)
    {
    }

    public void executionResumed(ExecutionEvent event)
    {
    }

    /**
     * Records the user, interrupts the job thread and, if the job is held, releases it before
     * setting CANCEL. Since this method holds the monitor, the woken thread re-checks state only
     * after CANCEL is set, so holdJob exits its loop and cancelJob throws the cancelled message
     * with this user's name.
     */
    public synchronized void cancel(String lastModifiedBy)
    {
        this.lastModifiedBy = lastModifiedBy;
        this.thread.interrupt();
        if (this.held)
        {
            releaseJob();
        }
        this.state = JobState.CANCEL;
    }

    /**
     * Only sets HOLD; the job thread stops at the next executionStarted or executionFinished call
     * to holdJob.
     */
    public synchronized void hold(String lastModifiedBy)
    {
        this.lastModifiedBy = lastModifiedBy;
        this.state = JobState.HOLD;
    }

    /**
     * Marks the job held in the active-job row and then blocks in holdJob, so it must be called on
     * the job's own thread. wait() releases the monitor, which lets step, resume, skip or cancel
     * get in.
     */
    public synchronized void breakPoint(ExecutableProjectComponent nextTask)
    {
        this.state = JobState.BREAK;
        this.previousTask = this.nextTask;
        this.nextTask = nextTask;
        try
        {
            JobAPI.updateHeld(new SystemSession(), this.jobNumber, true);
        }
        catch (DAOException e)
        {
            LOGGER.error(e.getMessage(), e);
        }
        holdJob();
    }

    /**
     * STEP makes holdJob leave its loop and clear held; what a step does next is decided by the
     * project's breakpoint handling, not here.
     */
    public synchronized void step()
    {
        this.state = JobState.STEP;
        notifyAll();
        this.held = false;
    }

    public synchronized void resume()
    {
        this.state = JobState.RESUME;
        notifyAll();
        this.held = false;
    }

    /**
     * Unlike cancel(String), this neither interrupts the thread nor updates lastModifiedBy, so the
     * message shows whoever last modified the job.
     */
    public synchronized void cancel()
    {
        this.state = JobState.CANCEL;
        notifyAll();
    }

    /**
     * SKIP also ends holdJob's wait; acting on it is left to the caller of breakPoint.
     */
    public synchronized void skip()
    {
        this.state = JobState.SKIP;
        notifyAll();
        this.held = false;
    }

    public synchronized void release(String lastModifiedBy)
    {
        this.lastModifiedBy = lastModifiedBy;
        releaseJob();
    }

    /**
     * Throws for an explicit CANCEL state naming lastModifiedBy, or for an interrupted job thread
     * as a system cancel. isInterrupted leaves the flag set, so later checks also throw.
     */
    public synchronized void cancelJob()
            throws ExecutionCancelledException
    {
        if (this.state == JobState.CANCEL)
        {
            String msg = RuntimeMessages.getSystemString(
                    "info.jobCancelled");
            throw new ExecutionCancelledException(MessageFormat.format(msg,
                    new Object[]{String.valueOf(this.jobNumber),
                            this.lastModifiedBy}));
        }
        if (this.thread.isInterrupted())
        {
            String msg = RuntimeMessages.getSystemString(
                    "info.jobCancelledBySystem");
            throw new ExecutionCancelledException(
                    MessageFormat.format(msg, new Object[]{
                            String.valueOf(this.jobNumber)}));
        }
    }

    /**
     * Loops because a wakeup may leave the state at HOLD or BREAK, for example after notifyAll
     * from another method; the held message is logged only for HOLD, not BREAK. An interrupt
     * during wait is caught and the loop re-checks state, which cancel(String) has set to CANCEL.
     * On exit CANCEL throws through cancelJob, and any other state clears held.
     */
    public synchronized void holdJob()
    {
        while ((this.state == JobState.BREAK) ||
                (this.state == JobState.HOLD))
        {
            try
            {
                if (this.state != JobState.BREAK)
                {
                    String msg = RuntimeMessages
                            .getSystemString("info.jobHeld");
                    log(new LogMessage(MessageType.INFO, MessageFormat.format(
                            msg, new Object[]
                                    {String.valueOf(this.jobNumber),
                                            this.lastModifiedBy})));
                }
                this.held = true;
                wait();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        switch (this.state)
        {
            case CANCEL:
                cancelJob();
                break;
            default:
                this.held = false;
        }
    }

    /**
     * Setting RESUME before notifyAll makes holdJob's loop end when the waiting thread wakes.
     */
    public synchronized void releaseJob()
    {
        this.state = JobState.RESUME;
        notifyAll();
        this.held = false;
        String msg = RuntimeMessages
                .getSystemString("info.jobReleased");
        log(MessageType.INFO, MessageFormat.format(msg, new Object[]
                {String.valueOf(this.jobNumber), this.lastModifiedBy}));
    }

    public synchronized boolean isHeld()
    {
        return this.held;
    }

    public Project getProject()
    {
        return this.project;
    }

    public String getSystemName()
    {
        return this.systemName;
    }

    public void setSystemName(String systemName)
    {
        this.systemName = systemName;
    }

    public JobQueueVO getJobQueue()
    {
        return this.jobQueue;
    }

    public void setJobQueue(JobQueueVO jobQueue)
    {
        this.jobQueue = jobQueue;
    }

    /**
     * Each message goes to the job logger and to the debugger when either is present; with neither
     * it is dropped.
     */
    public void log(LogMessage logMsg)
    {

        LogEvent logEvent = new LogEvent(this, logMsg);
        if (this.jobLogger != null)
        {
            this.jobLogger.log(logEvent);
        }
        if (this.debugger != null)
        {
            this.debugger.log(logEvent);
        }
    }

    private void log(MessageType type, String msg)
    {
        log(new LogMessage(type, msg));
    }

    public boolean isStarted()
    {
        return this.started;
    }

    public boolean isRunning()
    {
        return this.running;
    }

    /**
     * Set by code that manages the job; run only clears it.
     */
    public void setRunning(boolean running)
    {
        this.running = running;
    }

    public String getJobName()
    {
        return jobName;
    }

    public void setJobName(String jobName)
    {
        this.jobName = jobName;
    }

    public SubmitSourceType getSubmitSource()
    {
        return submitSource;
    }

    public void setSubmitSource(SubmitSourceType submitSource)
    {
        this.submitSource = submitSource;
    }

    public int getSubmitSourceId()
    {
        return submitSourceId;
    }

    public void setSubmitSourceId(int submitSourceId)
    {
        this.submitSourceId = submitSourceId;
    }

    public String getSubmitSourceName()
    {
        return submitSourceName;
    }

    public void setSubmitSourceName(String submitSourceName)
    {
        this.submitSourceName = submitSourceName;
    }

    public DomainVO getDomain()
    {
        return domain;
    }

    public void setDomain(DomainVO domain)
    {
        this.domain = domain;
    }

    public int getSubmitSourceAltId()
    {
        return submitSourceAltId;
    }

    public void setSubmitSourceAltId(int submitSourceAltId)
    {
        this.submitSourceAltId = submitSourceAltId;
    }

    public int getSourceProjectId()
    {
        return sourceProjectId;
    }

    public void setSourceProjectId(int sourceProjectId)
    {
        this.sourceProjectId = sourceProjectId;
    }

    /**
     * A non-empty value switches checkLogin from password login to MAC verification.
     */
    public void setEncodedMessageAuthenticationCode(String encodedMessageAuthenticationCode)
    {
        this.encodedMessageAuthenticationCode = encodedMessageAuthenticationCode;
    }
    public String getEncodedMessageAuthenticationCode() {
        return this.encodedMessageAuthenticationCode;
    }

    public String getOnSuccessEmails()
    {
        return onSuccessEmails;
    }

    public void setOnSuccessEmails(String onSuccessEmails)
    {
        this.onSuccessEmails = onSuccessEmails;
    }

    public String getOnFailureEmails()
    {
        return onFailureEmails;
    }

    public void setOnFailureEmails(String onFailureEmails)
    {
        this.onFailureEmails = onFailureEmails;
    }
}
