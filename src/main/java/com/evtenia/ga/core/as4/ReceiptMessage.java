package com.evtenia.ga.core.as4;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An ebMS receipt signal for a user message. A receipt for a signed message carries the
 * ds:Reference elements of the message's signature (non-repudiation of receipt); otherwise it
 * carries the eb:UserMessage itself.
 */
public class ReceiptMessage extends AS4Message {

	/**
	 * Null until set.
	 */
	private UserMessage userMessage = null;
	/**
	 * Never null, because the setter turns null into an empty list. An empty list marks a receipt
	 * without non-repudiation information.
	 */
	private List<Element> nrrReferences = new ArrayList<Element>();

	/**
	 * The user message the receipt is for.
	 */
	public UserMessage getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(UserMessage userMessage) {
		this.userMessage = userMessage;
	}

	/**
	 * The ds:Reference elements of the signature of the acknowledged message; empty when the
	 * receipt carries no non-repudiation information.
	 */
	public List<Element> getNrrReferences() {
		return nrrReferences;
	}

	public void setNrrReferences(List<Element> nrrReferences) {
		this.nrrReferences = nrrReferences == null ? new ArrayList<Element>() : nrrReferences;
	}
}
