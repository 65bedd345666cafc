package com.evtenia.ga.data.db.job;

import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.JobType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A job waiting in a job queue (or a repeating job between its runs): a row of the queued job table.
 * The password is held decrypted; the message authentication code protects the row.
 */
public class QueuedJobVO implements Serializable {

	private static final long serialVersionUID = 1042603239712947795L;

	private long id = 0;
	private String projectLocation = null;
	private String runUser = null;
	/**
	 * Held in plain text in memory. The field is not transient, so a serialized copy carries it
	 * too.
	 */
	private String password = null;
	private int jobQueueId = 0;
	private String jobQueueName = null;
	private int jobQueuePriority = 0;
	private Timestamp submitTime = null;
	private int queuePriority = 0;
	private int runPriority = 0;
	private JobType jobType = null;
	private String repeatDefinition = null;
	/**
	 * End and next run time are long values, not Timestamps like submitTime; both read 0 until
	 * set.
	 */
	private long endTime = 0;
	private long nextRunTime = 0;
	/**
	 * Held by reference as given; nothing here copies or checks it.
	 */
	private JobData jobData = null;
	/**
	 * Each list of addresses is held as one string, null until set; the attach flags default to
	 * false.
	 */
	private String onSuccessEmails = null;
	private boolean onSuccessAttachJobLog = false;
	private String onFailureEmails = null;
	private boolean onFailureAttachJobLog = false;
	/**
	 * Both caller ids read 0 until set, the same as for a job with no caller.
	 */
	private long callerJobId = 0;
	private int callerProjectId = 0;
	private String jobName = null;
	private SubmitSourceType submitSource = null;
	private int submitSourceId = 0;
	private String submitSourceName = null;
	private DomainVO domain = null;
	private int agentId = 0;
	private int agentGroupId = 0;
	private long executionId = 0;
	private String systemName = null;
	/**
	 * Only held here; this class neither computes nor checks the code, so changing another field
	 * does not update it.
	 */
	private String encodedMessageAuthenticationCode = null;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProjectLocation() {
		return this.projectLocation;
	}

	public void setProjectLocation(String projectLocation) {
		this.projectLocation = projectLocation;
	}

	public String getRunUser() {
		return this.runUser;
	}

	public void setRunUser(String runUser) {
		this.runUser = runUser;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getJobQueueId() {
		return this.jobQueueId;
	}

	public void setJobQueueId(int jobQueueId) {
		this.jobQueueId = jobQueueId;
	}

	public String getJobQueueName() {
		return this.jobQueueName;
	}

	public void setJobQueueName(String jobQueueName) {
		this.jobQueueName = jobQueueName;
	}

	public int getJobQueuePriority() {
		return this.jobQueuePriority;
	}

	public void setJobQueuePriority(int jobQueuePriority) {
		this.jobQueuePriority = jobQueuePriority;
	}

	public Timestamp getSubmitTime() {
		return this.submitTime;
	}

	public void setSubmitTime(Timestamp submitTime) {
		this.submitTime = submitTime;
	}

	public int getQueuePriority() {
		return this.queuePriority;
	}

	public void setQueuePriority(int queuePriority) {
		this.queuePriority = queuePriority;
	}

	public int getRunPriority() {
		return this.runPriority;
	}

	public void setRunPriority(int runPriority) {
		this.runPriority = runPriority;
	}

	public JobType getJobType() {
		return this.jobType;
	}

	public void setJobType(JobType jobType) {
		this.jobType = jobType;
	}

	public String getRepeatDefinition() {
		return this.repeatDefinition;
	}

	public void setRepeatDefinition(String repeatDefinition) {
		this.repeatDefinition = repeatDefinition;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getNextRunTime() {
		return this.nextRunTime;
	}

	public void setNextRunTime(long nextRunTime) {
		this.nextRunTime = nextRunTime;
	}

	public JobData getJobData() {
		return this.jobData;
	}

	public void setJobData(JobData jobData) {
		this.jobData = jobData;
	}

	public String getOnSuccessEmails() {
		return this.onSuccessEmails;
	}

	public void setOnSuccessEmails(String onSuccessEmails) {
		this.onSuccessEmails = onSuccessEmails;
	}

	public boolean isOnSuccessAttachJobLog() {
		return this.onSuccessAttachJobLog;
	}

	public void setOnSuccessAttachJobLog(boolean onSuccessAttachJobLog) {
		this.onSuccessAttachJobLog = onSuccessAttachJobLog;
	}

	public String getOnFailureEmails() {
		return this.onFailureEmails;
	}

	public void setOnFailureEmails(String onFailureEmails) {
		this.onFailureEmails = onFailureEmails;
	}

	public boolean isOnFailureAttachJobLog() {
		return this.onFailureAttachJobLog;
	}

	public void setOnFailureAttachJobLog(boolean onFailureAttachJobLog) {
		this.onFailureAttachJobLog = onFailureAttachJobLog;
	}

	public long getCallerJobId() {
		return this.callerJobId;
	}

	public void setCallerJobId(long callerJobId) {
		this.callerJobId = callerJobId;
	}

	public int getCallerProjectId() {
		return this.callerProjectId;
	}

	public void setCallerProjectId(int callerProjectId) {
		this.callerProjectId = callerProjectId;
	}

	public String getJobName() {
		return this.jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public SubmitSourceType getSubmitSource() {
		return this.submitSource;
	}

	public void setSubmitSource(SubmitSourceType submitSource) {
		this.submitSource = submitSource;
	}

	public int getSubmitSourceId() {
		return this.submitSourceId;
	}

	public void setSubmitSourceId(int submitSourceId) {
		this.submitSourceId = submitSourceId;
	}

	public String getSubmitSourceName() {
		return this.submitSourceName;
	}

	public void setSubmitSourceName(String submitSourceName) {
		this.submitSourceName = submitSourceName;
	}

	public DomainVO getDomain() {
		return this.domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	public int getAgentId() {
		return this.agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public int getAgentGroupId() {
		return this.agentGroupId;
	}

	public void setAgentGroupId(int agentGroupId) {
		this.agentGroupId = agentGroupId;
	}

	public long getExecutionId() {
		return this.executionId;
	}

	public void setExecutionId(long executionId) {
		this.executionId = executionId;
	}

	public String getSystemName() {
		return this.systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getEncodedMessageAuthenticationCode() {
		return this.encodedMessageAuthenticationCode;
	}

	public void setEncodedMessageAuthenticationCode(String encodedMessageAuthenticationCode) {
		this.encodedMessageAuthenticationCode = encodedMessageAuthenticationCode;
	}
}
