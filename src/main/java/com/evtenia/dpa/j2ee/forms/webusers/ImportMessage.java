package com.evtenia.dpa.j2ee.forms.webusers;

import com.evtenia.dpa.logging.MessageType;

import java.io.Serializable;

/**
 * This class encapsulates a message relative to a console import operation.
 */
public class ImportMessage implements Serializable {

	private static final long serialVersionUID = -2332646480852043734L;
	
	/**
	 * Row refers to the input record the message is about; no numbering base is enforced here.
	 */
	private int row = 0;
	private MessageType messageType = null;
	private String message = null;
	
	/**
	 * Constructor for ImportMessage
	 */
	public ImportMessage(int row, MessageType messageType, String message) {
		super();
		this.row = row;
		this.messageType = messageType;
		this.message = message;
	}

	/**
	 * @return the row to which the message pertains
	 */
	public int getRow() {
		return row;
	}
	
	/**
	 * @return the message type
	 */
	public MessageType getMessageType() {
		return messageType;
	}
	
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
}
