/*
 * Holds the outcome of receiving an MDN: any receive error, where its transport was saved, whether
 * it was signed and whether that signature verified, whether it was synchronous, and two MIC
 * pairs. The received MIC value and algorithm are stored apart from the calculated ones, so the
 * two can be compared. All fields are filled through setters, and each stays null or false until
 * its setter is called.
 */
package com.evtenia.ga.drummond;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithm;

public class MDNReceivedResult extends TestCaseResult {

	private String mdnReceivedError = null;
	private String mdnTransportPath = null;
	private boolean mdnSigned = false;
	/**
	 * This field has no initializer, so it starts as null, which isMdnSignatureVerified treats as
	 * no error.
	 */
	private String mdnSignatureVerificationError;
	private boolean syncMdn = false;
	
	/**
	 * Each MIC pair keeps its value and its algorithm separately, so a comparison needs to check
	 * both.
	 */
	private String receivedMic = null;
	private SignatureAlgorithm receivedMicAlgorithm = null;
	
	private String calculatedMic = null;
	private SignatureAlgorithm calculatedMicAlgorithm = null;

	public MDNReceivedResult() {
		super();
	}

	public String getMdnReceivedError() {
		return mdnReceivedError;
	}

	public void setMdnReceivedError(String mdnReceivedError) {
		this.mdnReceivedError = mdnReceivedError;
	}

	public String getMdnTransportPath() {
		return mdnTransportPath;
	}

	public void setMdnTransportPath(String mdnTransportPath) {
		this.mdnTransportPath = mdnTransportPath;
	}

	public boolean isMdnSigned() {
		return mdnSigned;
	}

	public void setMdnSigned(boolean mdnSigned) {
		this.mdnSigned = mdnSigned;
	}

	/**
	 * Computed, not stored: verification counts as passed exactly when no error text is set. An
	 * unsigned MDN with no error therefore also reports true, so read isMdnSigned together with
	 * this result.
	 */
	public boolean isMdnSignatureVerified() {
		return StringUtilities.isEmpty(mdnSignatureVerificationError);
	}

	public String getMdnSignatureVerificationError() {
		return mdnSignatureVerificationError;
	}

	public void setMdnSignatureVerificationError(String mdnSignatureVerificationError) {
		this.mdnSignatureVerificationError = mdnSignatureVerificationError;
	}

	public boolean isSyncMdn() {
		return syncMdn;
	}

	public void setSyncMdn(boolean syncMdn) {
		this.syncMdn = syncMdn;
	}

	public String getReceivedMic() {
		return receivedMic;
	}

	public void setReceivedMic(String receivedMic) {
		this.receivedMic = receivedMic;
	}

	public SignatureAlgorithm getReceivedMicAlgorithm() {
		return receivedMicAlgorithm;
	}

	public void setReceivedMicAlgorithm(SignatureAlgorithm receivedMicAlgorithm) {
		this.receivedMicAlgorithm = receivedMicAlgorithm;
	}

	public String getCalculatedMic() {
		return calculatedMic;
	}

	public void setCalculatedMic(String calculatedMic) {
		this.calculatedMic = calculatedMic;
	}

	public SignatureAlgorithm getCalculatedMicAlgorithm() {
		return calculatedMicAlgorithm;
	}

	public void setCalculatedMicAlgorithm(SignatureAlgorithm calculatedMicAlgorithm) {
		this.calculatedMicAlgorithm = calculatedMicAlgorithm;
	}

	
}
