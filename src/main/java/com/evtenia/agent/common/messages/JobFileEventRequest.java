package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Reports a file event (for example a transfer) of a job that runs on the agent.
 */
public class JobFileEventRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * None of these fields has a setter or a constructor argument here, so they are filled only in
	 * a received message.
	 */
	private long startTime;
	private long timeTaken;
	private long jobId;
	private int eventType;
	private short taskType;
	/**
	 * Free text, unlike the byte status that replies carry.
	 */
	private String status;
	private String sourceFileName;
	private String sourceFilePath;
	private long sourceFileSize;
	private String destinationFileName;
	private String destinationFilePath;
	private long destinationFileSize;

	@Override
	public MessageType getType() {
		return MessageType.JOB_FILE_EVENT_REQUEST;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getTimeTaken() {
		return timeTaken;
	}

	public long getJobId() {
		return jobId;
	}

	public int getEventType() {
		return eventType;
	}

	public short getTaskType() {
		return taskType;
	}

	public String getStatus() {
		return status;
	}

	public String getSourceFileName() {
		return sourceFileName;
	}

	public String getSourceFilePath() {
		return sourceFilePath;
	}

	public long getSourceFileSize() {
		return sourceFileSize;
	}

	public String getDestinationFileName() {
		return destinationFileName;
	}

	public String getDestinationFilePath() {
		return destinationFilePath;
	}

	public long getDestinationFileSize() {
		return destinationFileSize;
	}
}
