package com.evtenia.ga.ui.wc.api.securemail;

import com.evtenia.dpa.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the state a Secure Mail web client call builds up: whether it succeeded (until an error
 * is added, or the caller sets it) and the messages (errors, warnings, information) to show the
 * user.
 */
public class SecureMailWCRequest {
	/**
	 * Starts true, so a call that never adds an error counts as successful.
	 */
	private boolean successful = true;
	/**
	 * getMessages returns this list itself. Messages added to it directly never clear the success
	 * flag.
	 */
	private List<Message> messages = new ArrayList<Message>();

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public void addError(String message) {
		messages.add(new Message(Message.Severity.ERROR, message));
		// Any error makes the call unsuccessful, while warnings and information leave the flag as
		// it is. A later setSuccessful(true) overrides this.
		successful = false;
	}

	public void addWarn(String message) {
		messages.add(new Message(Message.Severity.WARN, message));
	}

	public void addInfo(String message) {
		messages.add(new Message(Message.Severity.INFO, message));
	}
}
