package com.evtenia.ga.ws.rest.auth.parameter;

/**
 * Request body for a new verification of a registered device.
 */
public class VerifyParameters {

	/**
	 * All three stay null when the body leaves them out.
	 */
	private String redirectUri = null;
	private String codeChallenge = null;
	private String deviceId = null;

	public String getRedirectUri() {
		return this.redirectUri;
	}

	public String getCodeChallenge() {
		return this.codeChallenge;
	}

	public String getDeviceId() {
		return this.deviceId;
	}
}
