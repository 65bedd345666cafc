package com.evtenia.dpa.j2ee.forms.webusers;

import java.io.Serializable;
import java.util.List;

/**
 * This class encapsulates the result of a console operation.
 */
public class ImportResult implements Serializable {

	private static final long serialVersionUID = -6203750667054985785L;
	
	private boolean success = false;
	private List<ImportMessage> messages = null;
	private StackTraceElement[] stackTrace = null;

	/**
	 * Constructor for ImportResult
	 */
	public ImportResult(boolean success, List<ImportMessage> messages, Throwable throwable) {
		super();
		this.success = success;
		this.messages = messages;
		// Only the stack trace is kept, not the exception or its message, so the result stays
		// serializable without the throwable.
		if (throwable!=null)
			stackTrace = throwable.getStackTrace();
	}

	/**
	 * @return the operation success or failure
	 */
	public boolean isSuccess() {
		return success;
	}
	
	/**
	 * Set the operation success or failure.
	 * @param success Whether the operation was successful
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	/**
	 * @return messages to be displayed to the user
	 */
	public List<ImportMessage> getMessages() {
		return messages;
	}
	
	/**
	 * @return the stack trace of the exception thrown may have caused the operation not to complete
	 */
	public StackTraceElement[] getStackTrace() {
		return stackTrace;
	}
	
	/**
	 * @return whether or not the stack trace is available
	 */
	public boolean isStackTraceAvailable() {
		// True only when a non-null throwable was passed to the constructor.
		return stackTrace!=null;
	}
	
	/**
	 * Set the messages to display.
	 * @param messages List of messages to be displayed
	 */
	public void setMessages(List<ImportMessage> messages) {
		this.messages = messages;
	}
}
