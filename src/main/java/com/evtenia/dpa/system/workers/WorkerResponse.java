/*
 * Carries a worker's outcome: an optional message, exception and value, with a status that starts
 * as INFO. The setters only ever move the status to ERROR and nothing sets it back, so one failure
 * sticks. It implements Serializable, so it can be serialized together with these fields.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.Message;

import java.io.Serializable;

public class WorkerResponse implements Serializable {
	private static final long serialVersionUID = -807972272325482369L;
	private WorkerStatus status = WorkerStatus.INFO;
	private Message message = null;
	private Exception exception = null;
	private Object value = null;
	
	public WorkerStatus getStatus() {
		
		return status;
		
	}

	public Message getMessage() {
		
		return message;
		
	}

	public void setMessage(Message message) {
		
		this.message = message;
		
		if (message.getSeverity().equals(com.evtenia.commons.Message.Severity.ERROR))
			
			status = WorkerStatus.ERROR;
		
	}

	public Exception getException() {
		
		return exception;
		
	}

	public void setException(Exception exception) {
		
		this.exception = exception;
		
		status = WorkerStatus.ERROR;
		
	}

	public Object getValue() {
		
		return value;
		
	}

	public void setValue(Object value) {
		
		this.value = value;
		
	}

	public enum WorkerStatus {
		INFO,
		ERROR
	}
}
