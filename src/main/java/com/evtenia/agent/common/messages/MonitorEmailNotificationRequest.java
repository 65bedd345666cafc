package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks this server to send a monitor's email: on error (MONITOR_ON_ERROR_NOTIFIACTION_REQUEST) or
 * when it found no files (MONITOR_NO_FILES_FOUND_NOTIFIACTION_REQUEST).
 */
public class MonitorEmailNotificationRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * One class serves two message types; getType returns this field, which nothing in this class
	 * sets.
	 */
	private MessageType type;
	private String name;
	private String emailList;
	private long startTime;
	private long endTime;
	private String exceptionMessage;

	@Override
	public MessageType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getEmailList() {
		return emailList;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}
}
