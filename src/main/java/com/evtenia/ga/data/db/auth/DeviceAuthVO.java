package com.evtenia.ga.data.db.auth;

import java.sql.Timestamp;

/**
 * The sign-in state of a registered client device: its authorization code and tokens.
 */
public class DeviceAuthVO {

	private String deviceId = null;
	/**
	 * Null until set, like every field here, so readers must handle a missing status.
	 */
	private DeviceAuthStatus status = null;
	private String redirectUri = null;
	private String codeChallenge = null;
	private String authCode = null;
	private String accessToken = null;
	/**
	 * setAccessToken does not set this time. A caller that replaces the token must set both.
	 */
	private Timestamp accessTokenCreatedOn = null;
	private String refreshToken = null;
	/**
	 * This is kept apart from refreshToken in the same way, so set both together when the refresh
	 * token changes.
	 */
	private Timestamp refreshTokenCreatedOn = null;

	public String getDeviceId() {
		return this.deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public DeviceAuthStatus getStatus() {
		return this.status;
	}

	public void setStatus(DeviceAuthStatus status) {
		this.status = status;
	}

	public String getRedirectUri() {
		return this.redirectUri;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public String getCodeChallenge() {
		return this.codeChallenge;
	}

	public void setCodeChallenge(String codeChallenge) {
		this.codeChallenge = codeChallenge;
	}

	public String getAuthCode() {
		return this.authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Timestamp getAccessTokenCreatedOn() {
		return this.accessTokenCreatedOn;
	}

	public void setAccessTokenCreatedOn(Timestamp accessTokenCreatedOn) {
		this.accessTokenCreatedOn = accessTokenCreatedOn;
	}

	public String getRefreshToken() {
		return this.refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public Timestamp getRefreshTokenCreatedOn() {
		return this.refreshTokenCreatedOn;
	}

	public void setRefreshTokenCreatedOn(Timestamp refreshTokenCreatedOn) {
		this.refreshTokenCreatedOn = refreshTokenCreatedOn;
	}
}
