/*
 * Records the outcome of sending an MDN: the error text, if there is one, and the path of the
 * saved transport data. Both stay null until set.
 */
package com.evtenia.ga.drummond;

public class MDNSentResult extends TestCaseResult {
	
	private String mdnSentError = null;
	private String mdnTransportPath = null;
	
	public MDNSentResult() {
		super();
	}

	public String getMdnSentError() {
		return mdnSentError;
	}

	public void setMdnSentError(String mdnSentError) {
		this.mdnSentError = mdnSentError;
	}

	public String getMdnTransportPath() {
		return mdnTransportPath;
	}

	public void setMdnTransportPath(String mdnTransportPath) {
		this.mdnTransportPath = mdnTransportPath;
	}
	
}
