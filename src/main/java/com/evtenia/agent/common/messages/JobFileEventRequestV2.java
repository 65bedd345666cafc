package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A {@link JobFileEventRequest} that also tells the direction, hosts, resources, users and protocols of a transfer.
 */
public class JobFileEventRequestV2 extends JobFileEventRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Like the base fields, these have no setters here and arrive only with a received message.
	 */
	private String transferDirection;
	private String sourceHostName;
	private String sourceResourceName;
	private String sourceResourceUser;
	private int sourceProtocolCode;
	private String destinationHostName;
	private String destinationResourceName;
	private String destinationResourceUser;
	private int destinationProtocolCode;

	/**
	 * Overrides the type so the receiver can tell this apart from the base request and read the
	 * extra fields.
	 */
	@Override
	public MessageType getType() {
		return MessageType.JOB_FILE_EVENT_REQUEST_V2;
	}

	public String getTransferDirection() {
		return transferDirection;
	}

	public String getSourceHostName() {
		return sourceHostName;
	}

	public String getSourceResourceName() {
		return sourceResourceName;
	}

	public String getSourceResourceUser() {
		return sourceResourceUser;
	}

	public int getSourceProtocolCode() {
		return sourceProtocolCode;
	}

	public String getDestinationHostName() {
		return destinationHostName;
	}

	public String getDestinationResourceName() {
		return destinationResourceName;
	}

	public String getDestinationResourceUser() {
		return destinationResourceUser;
	}

	public int getDestinationProtocolCode() {
		return destinationProtocolCode;
	}
}
