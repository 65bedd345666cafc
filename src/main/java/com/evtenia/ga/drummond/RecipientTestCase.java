/*
 * Tracks a test case in which this side receives the message, holding the receive result and the
 * MDN sent back.
 */
package com.evtenia.ga.drummond;

import com.evtenia.ga.drummond.xml.InSituTestRequest;

import java.io.FileNotFoundException;

import javax.xml.bind.JAXBException;

public class RecipientTestCase extends TestCase {

	private MessageReceivedResult messageReceivedResult = null;
	private MDNSentResult mdnSentResult = null;

	public RecipientTestCase(String testCaseDir, InSituTestRequest configuration)
			throws FileNotFoundException, JAXBException {
		super(testCaseDir, configuration);
	}

	/**
	 * Complete once the receive result is present, plus the sent MDN result when the configuration
	 * requests an MDN. Unlike the originator side, a receive error does not end the case early.
	 */
	@Override
	public boolean isTestCaseComplete() {
		boolean complete = false;

		if (this.configuration.isMdnRequested()) {
			if (this.messageReceivedResult != null && this.mdnSentResult != null) {
				complete = true;
			}
		} else {
			if (this.messageReceivedResult != null) {
				complete = true;
			}
		}

		return complete;
	}

	public MessageReceivedResult getMessageReceivedResult() {
		return messageReceivedResult;
	}

	public void setMessageReceivedResult(MessageReceivedResult messageReceivedResult) {
		this.messageReceivedResult = messageReceivedResult;
	}

	public MDNSentResult getMdnSentResult() {
		return mdnSentResult;
	}

	public void setMdnSentResult(MDNSentResult mdnSentResult) {
		this.mdnSentResult = mdnSentResult;
	}

}
