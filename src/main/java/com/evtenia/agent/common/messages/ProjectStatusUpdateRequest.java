package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Reports a change of the status of a job that runs on the agent: A (active), S (successful), C (cancelled) or F (failed).
 */
public class ProjectStatusUpdateRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * One of "A", "S", "C" or "F" as listed above. It is held as a String, so compare it as a
	 * string, not as a char.
	 */
	private String status;
	private long jobNumber;
	private long updateTime;
	/**
	 * The primitive ids and times read 0 when unset, so a 0 cannot be told apart from a missing
	 * value.
	 */
	private int projectId;
	private int monitorId;
	private String repeatDefinition;
	private long repeatEndTime;
	/**
	 * Each outcome has its own address list and attach-log flag. The flags default to false.
	 */
	private String onSuccessEmails;
	private boolean onSuccessAttachJobLog;
	private String onFailureEmails;
	private boolean onFailureAttachJobLog;
	private String runPassword;
	private boolean interactive;
	private String exceptionMessage;

	@Override
	public MessageType getType() {
		return MessageType.PROJECT_STATUS_UPDATE;
	}

	public String getStatus() {
		return status;
	}

	public long getJobNumber() {
		return jobNumber;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public int getProjectId() {
		return projectId;
	}

	public int getMonitorId() {
		return monitorId;
	}

	public String getRepeatDefinition() {
		return repeatDefinition;
	}

	public long getRepeatEndTime() {
		return repeatEndTime;
	}

	public String getOnSuccessEmails() {
		return onSuccessEmails;
	}

	public boolean isOnSuccessAttachJobLog() {
		return onSuccessAttachJobLog;
	}

	public String getOnFailureEmails() {
		return onFailureEmails;
	}

	public boolean isOnFailureAttachJobLog() {
		return onFailureAttachJobLog;
	}

	public String getRunPassword() {
		return runPassword;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}
}
