package com.evtenia.ga.core.kms.key.cert;

import com.evtenia.dpa.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of importing certificates and keys: whether it succeeded, and the messages that
 * tell what was imported and what was refused.
 */
public class CertificateKeyImportResult {

	/**
	 * A new result reports failure until success is set.
	 */
	private boolean success = false;
	private List<Message> messages = new ArrayList<Message>();

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * The list itself is returned, not a copy.
	 */
	public List<Message> getMessages() {
		return messages;
	}

	public void addMessage(Message message) {
		messages.add(message);
	}
}
