package com.evtenia.ga.data.db.job;

import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.ga.data.db.auditlog.IndexLogType;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Base64;

/**
 * A job (a run of a project): a row of the dpa_job table. The checksum is taken over the values
 * that do not change after the job is written, so a changed row shows up as not valid.
 */
public class JobVO implements Serializable, IndexLogVO {

	private static final long serialVersionUID = 179640001957147967L;

	private long id = 0;
	private int projectId = 0;
	private String projectName = null;
	private String projectFolder = null;
	private JobRunMode runMode = null;
	private String jobQueueName = null;
	private String runUser = null;
	private int queuePriority = 0;
	private int runPriority = 0;
	/**
	 * None of the three times is in the checksum, so changing them never affects isValid.
	 */
	private Timestamp submitTime = null;
	private Timestamp startTime = null;
	private Timestamp endTime = null;
	private long timeTaken = 0;
	private String logLocation = null;
	private String status = null;
	private String remarks = null;
	private String systemName = null;
	private String jobName = null;
	private SubmitSourceType submitSource = null;
	private int submitSourceId = 0;
	private int submitSourceAltId = 0;
	private String submitSourceName = null;
	/**
	 * The resolution fields and the notes are left out of the checksum, so they can be set after
	 * the job is written without making it invalid.
	 */
	private ResolvedStatus resolved = null;
	private Timestamp resolvedOn = null;
	private String resolvedBy = null;
	private String jobNotes = null;
	private int exceptionCount = 0;
	private DomainVO domain = null;
	private int agentId = 0;
	private int agentGroupId = 0;
	private String agentName = null;
	private String agentGroupName = null;
	private long executionId = 0;
	/**
	 * Form "version:Base64 hash", e.g. "1:" and 88 characters. Null until set, and a null checksum
	 * makes isValid false.
	 */
	private String checksum = null;

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return this.projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectFolder() {
		return this.projectFolder;
	}

	public void setProjectFolder(String projectFolder) {
		this.projectFolder = projectFolder;
	}

	public JobRunMode getRunMode() {
		return this.runMode;
	}

	public void setRunMode(JobRunMode runMode) {
		this.runMode = runMode;
	}

	public String getJobQueueName() {
		return this.jobQueueName;
	}

	public void setJobQueueName(String jobQueueName) {
		this.jobQueueName = jobQueueName;
	}

	public String getRunUser() {
		return this.runUser;
	}

	public void setRunUser(String runUser) {
		this.runUser = runUser;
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

	public Timestamp getSubmitTime() {
		return this.submitTime;
	}

	public void setSubmitTime(Timestamp submitTime) {
		this.submitTime = submitTime;
	}

	public Timestamp getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public long getTimeTaken() {
		return this.timeTaken;
	}

	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}

	public String getLogLocation() {
		return this.logLocation;
	}

	public void setLogLocation(String logLocation) {
		this.logLocation = logLocation;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemarks() {
		return this.remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getSystemName() {
		return this.systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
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

	public int getSubmitSourceAltId() {
		return this.submitSourceAltId;
	}

	public void setSubmitSourceAltId(int submitSourceAltId) {
		this.submitSourceAltId = submitSourceAltId;
	}

	public String getSubmitSourceName() {
		return this.submitSourceName;
	}

	public void setSubmitSourceName(String submitSourceName) {
		this.submitSourceName = submitSourceName;
	}

	public ResolvedStatus getResolved() {
		return this.resolved;
	}

	public void setResolved(ResolvedStatus resolved) {
		this.resolved = resolved;
	}

	public Timestamp getResolvedOn() {
		return this.resolvedOn;
	}

	public void setResolvedOn(Timestamp resolvedOn) {
		this.resolvedOn = resolvedOn;
	}

	public String getResolvedBy() {
		return this.resolvedBy;
	}

	public void setResolvedBy(String resolvedBy) {
		this.resolvedBy = resolvedBy;
	}

	public String getJobNotes() {
		return this.jobNotes;
	}

	public void setJobNotes(String jobNotes) {
		this.jobNotes = jobNotes;
	}

	public int getExceptionCount() {
		return this.exceptionCount;
	}

	public void setExceptionCount(int exceptionCount) {
		this.exceptionCount = exceptionCount;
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

	public String getAgentName() {
		return this.agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentGroupName() {
		return this.agentGroupName;
	}

	public void setAgentGroupName(String agentGroupName) {
		this.agentGroupName = agentGroupName;
	}

	public long getExecutionId() {
		return this.executionId;
	}

	public void setExecutionId(long executionId) {
		this.executionId = executionId;
	}

	public String getChecksum() {
		return this.checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * The end time in the system's timestamp format, null before the job ended.
	 */
	public String getFormattedEndTime() {
		// Reads the current settings on each call, so the same job prints differently once the
		// timestamp format changes.
		return endTime == null ? null : DPASettings.getCurrentSettings().getTimestampFormat().format(endTime);
	}

	@Override
	public IndexLogType getIndexLogType() {
		return IndexLogType.JOB;
	}

	@Override
	public long getIndexLogId() {
		// Audit log entries for a job are keyed by its id.
		return id;
	}

	/**
	 * Whether the stored checksum matches the job; a job without a checksum is not valid.
	 */
	public boolean isValid() {
		// Without a colon there is no version to read, so the checksum cannot be rebuilt.
		if (checksum == null || checksum.indexOf(':') < 0)
			return false;
		try {
			// The version comes from the stored value itself, e.g. "1:..." rebuilds with version
			// 1, so each row is checked by the rules of the version it names.
			return checksum.equals(generateChecksum(Integer.parseInt(checksum.substring(0, checksum.indexOf(':')))));
		} catch (NumberFormatException e) {
			// A prefix that is not a number, such as "x:...", counts as not valid instead of
			// throwing.
			return false;
		}
	}

	/**
	 * Always writes version 1, the only version generateChecksum(int) knows.
	 */
	public String generateChecksum() {
		return generateChecksum(1);
	}

	/**
	 * Builds "version:Base64 SHA-512" over the job's values in a fixed order. The times are left
	 * out, since databases keep them at different precisions, and so are the resolution and notes,
	 * which change later. Empty texts count the same as missing ones. Unknown versions give "".
	 */
	public String generateChecksum(int version) {
		// "" never equals a stored "n:..." value, so a checksum naming any other version fails
		// isValid.
		if (version != 1)
			return "";
		// The order and choice of values are part of the checksum: adding, removing or moving one
		// changes every hash, so such a change needs a new version. Enums and the domain go in by
		// code or id, not by the objects themselves.
		Object[] values = { id, projectId, projectName, projectFolder, runMode == null ? null : runMode.getCode(),
				jobQueueName, runUser, queuePriority, runPriority, timeTaken, logLocation, status, remarks, systemName,
				jobName, submitSource == null ? null : submitSource.getCode(), submitSourceId, submitSourceAltId,
				submitSourceName, exceptionCount, domain == null ? null : domain.getId(), agentId, agentGroupId,
				agentName, agentGroupName, executionId };
		StringBuilder sb = new StringBuilder();
		for (Object value : values) {
			// Null, empty and blank values append nothing, so remarks of null and "  " hash alike;
			// other texts are appended untrimmed. Numbers are never skipped: id 42 and projectId 0
			// start "42|0|".
			if (value != null && !"".equals(value.toString().trim()))
				sb.append(value);
			// The separator follows every value, even a skipped one, so each keeps its place: "ab"
			// then "" gives "ab||", "a" then "b" gives "a|b|".
			sb.append('|');
		}
		try {
			// UTF-8 is fixed so the hash does not depend on the platform's default charset.
			byte[] hash = MessageDigest.getInstance("SHA-512").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			// 64 bytes of SHA-512 give 88 Base64 characters, so a version 1 checksum is 90
			// characters long.
			return version + ":" + Base64.getEncoder().encodeToString(hash);
		} catch (NoSuchAlgorithmException e) {
			// "" here makes isValid report false for every job.
			return "";
		}
	}
}
