package com.evtenia.ga.ws.rest.auth.parameter;

/**
 * Request body of the token call; the grant type picks which of the other fields are read.
 */
public class TokenParameters {

	/**
	 * Every field stays null when the body leaves it out. Only getters exist, and each grant type
	 * reads its own subset, so a field its grant type needs may still be null.
	 */
	private String grantType = null;
	private String deviceId = null;
	private String userName = null;
	private String clientType = null;
	private String serviceTicket = null;
	private String codeVerifier = null;
	private String authCode = null;
	private String refreshToken = null;

	public String getGrantType() {
		return this.grantType;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getClientType() {
		return this.clientType;
	}

	public String getServiceTicket() {
		return this.serviceTicket;
	}

	public String getCodeVerifier() {
		return this.codeVerifier;
	}

	public String getAuthCode() {
		return this.authCode;
	}

	public String getRefreshToken() {
		return this.refreshToken;
	}
}
