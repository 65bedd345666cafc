package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.dpa.Message;

import java.io.Serializable;
import java.util.List;

/**
 * What the attach remote files dialog hands back to the compose page: how many files were
 * attached and the messages to show.
 */
public class AttachRemoteFilesResult implements Serializable {

	private static final long serialVersionUID = 1185373339884700312L;

	/**
	 * Stays 0 unless the dialog calls the setter.
	 */
	private int attachedFileCount = 0;
	/**
	 * Null until setMessages is called, so readers must allow for null as well as an empty list.
	 */
	private List<Message> messages = null;

	public int getAttachedFileCount() {
		return this.attachedFileCount;
	}

	public void setAttachedFileCount(int attachedFileCount) {
		this.attachedFileCount = attachedFileCount;
	}

	public List<Message> getMessages() {
		return this.messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
}
