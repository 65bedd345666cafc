/*
 * Extends the file information with a message text and its Message.Severity, both null until set,
 * so an upload response can carry a status note next to the file data.
 */
package com.evtenia.ga.ws.rest.files.parameter;

import com.evtenia.dpa.Message;

public class UploadResponseParameters extends FileInfoParameters
{
	private String message = null;
	private Message.Severity messageStatus = null;

	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Message.Severity getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(Message.Severity messageStatus) {
		this.messageStatus = messageStatus;
	}
}
