package com.evtenia.ga.core.as4;

import java.util.ArrayList;
import java.util.List;

/**
 * An ebMS error signal: the errors found in the message it refers to.
 */
public class ErrorMessage extends AS4Message {

	private List<EBMSError> ebmsErrors = new ArrayList<EBMSError>();

	public List<EBMSError> getEbmsErrors() {
		return ebmsErrors;
	}

	public void setEbmsErrors(List<EBMSError> ebmsErrors) {
		// Null becomes an empty list, so getEbmsErrors never returns null.
		this.ebmsErrors = ebmsErrors == null ? new ArrayList<EBMSError>() : ebmsErrors;
	}
}
