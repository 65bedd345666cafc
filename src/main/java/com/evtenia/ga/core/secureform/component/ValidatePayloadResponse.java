package com.evtenia.ga.core.secureform.component;

import com.evtenia.dpa.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of checking the values submitted for a form component: whether they are valid, and
 * the messages that say why not.
 */
public class ValidatePayloadResponse {

	/**
	 * Starts valid; only setValid clears it, and adding a message does not.
	 */
	private boolean valid = true;
	private List<Message> messages = null;

	/**
	 * A valid response without messages; callers add messages and clear valid as they check.
	 */
	public ValidatePayloadResponse() {
		// A new empty list, so addMessage works right away and getMessages is never null.
		this.messages = new ArrayList<Message>();
	}

	/**
	 * @param messages the messages; an empty list of any element type may be passed when there are
	 *            none
	 */
	@SuppressWarnings("unchecked")
	public ValidatePayloadResponse(boolean valid, List<?> messages) {
		this.valid = valid;
		// The unchecked cast checks no elements, so a non-Message element fails only when it is
		// read as a Message. The list is copied, so later changes to the caller's list do not
		// reach this response. A null list throws here.
		this.messages = new ArrayList<Message>((List<Message>) messages);
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * This is the live list, not a copy; changes made through it show in the response.
	 */
	public List<Message> getMessages() {
		return messages;
	}

	public void addMessage(Message message) {
		messages.add(message);
	}
}
