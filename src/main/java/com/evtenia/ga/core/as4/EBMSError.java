package com.evtenia.ga.core.as4;

/**
 * One eb:Error of an error signal: its code and the detail text.
 */
public class EBMSError {

	/**
	 * Defaults are the code OTHER and the origin "ebMS", so an error without setters lacks only
	 * its detail.
	 */
	private AS4ErrorCode errorCode = AS4ErrorCode.OTHER;
	private String errorDetail = null;
	private String origin = "ebMS";

	public AS4ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(AS4ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	public void setErrorDetail(String errorDetail) {
		this.errorDetail = errorDetail;
	}

	/**
	 * The origin attribute: "ebMS", "reliability" or "security".
	 */
	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}
}
