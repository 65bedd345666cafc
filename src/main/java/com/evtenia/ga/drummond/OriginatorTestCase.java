/*
 * Tracks a test case in which this side sends the message. It stores the send result and the
 * received MDN result, and decides from these and the configuration's MDN request when the case is
 * complete.
 */
package com.evtenia.ga.drummond;

import com.evtenia.ga.drummond.xml.InSituTestRequest;

import java.io.FileNotFoundException;

import javax.xml.bind.JAXBException;

public class OriginatorTestCase extends TestCase {

	private MessageSentResult messageSentResult = null;
	private MDNReceivedResult mdnReceivedResult = null;

	public OriginatorTestCase(String testCaseDir, InSituTestRequest configuration)
			throws FileNotFoundException, JAXBException {
		super(testCaseDir, configuration);
	}

	/**
	 * Complete when the payload was never sent; otherwise, if an MDN is requested, once both
	 * results are present, and if not, once the send result is present. E.g. with an MDN requested
	 * and only a send result whose payloadSent is true, the case is not yet complete.
	 */
	@Override
	public boolean isTestCaseComplete() {
		boolean complete = false;

		// Checked first so that a failed send ends the case even when the configuration expects an
		// MDN.
		if (this.messageSentResult != null && !this.messageSentResult.isPayloadSent()) {
			// Failed before it was sent
			complete = true;
		} else if (this.configuration.isMdnRequested()) {
			if (this.messageSentResult != null && this.mdnReceivedResult != null) {
				complete = true;
			}
		} else {
			if (this.messageSentResult != null) {
				complete = true;
			}
		}

		return complete;
	}

	public MessageSentResult getMessageSentResult() {
		return messageSentResult;
	}

	public void setMessageSentResult(MessageSentResult messageSentResult) {
		this.messageSentResult = messageSentResult;
	}

	public MDNReceivedResult getMdnReceivedResult() {
		return mdnReceivedResult;
	}

	public void setMdnReceivedResult(MDNReceivedResult mdnReceivedResult) {
		this.mdnReceivedResult = mdnReceivedResult;
	}

}
