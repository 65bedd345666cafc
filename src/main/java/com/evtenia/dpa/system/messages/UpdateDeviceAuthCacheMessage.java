/*
 * Carries one change to the device authorization cache as a system message. The only constructor
 * takes the UpdateComponent, one of six kinds from auth status to client status. Every other field
 * starts null, or 0 for webUserId, and callers fill only the ones they need through setters.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.data.db.auth.DeviceAuthStatus;

import java.io.Serializable;
import java.sql.Timestamp;

public class UpdateDeviceAuthCacheMessage extends AbstractSystemMessage implements Serializable {

	/**
	 * Nested, so code outside this class refers to it as
	 * UpdateDeviceAuthCacheMessage.UpdateComponent.
	 */
	public enum UpdateComponent {
		AUTH_STATUS, AUTH_CODE_AND_STATUS, REVERIFY, ACCESS_TOKEN, REGISTRATION_COMPLETE, CLIENT_STATUS
	}

	private static final long serialVersionUID = 5172563888365644286L;
	private String deviceId = null;
	private DeviceAuthStatus authStatus = null;
	private DeviceClientStatus clientStatus = null;
	private String redirectUri = null;
	private String codeChallenge = null;
	private String authCode = null;
	private String refreshToken = null;
	/**
	 * Held as the JDBC Timestamp type and null until setTokenCreatedOn is called.
	 */
	private Timestamp tokenCreatedOn = null;
	private String accessToken = null;
	/**
	 * An int, so an unset user id reads as 0 rather than null.
	 */
	private int webUserId = 0;

	private UpdateComponent updateComponent = null;

	/**
	 * There is no no-argument constructor, so each instance is built with a component; null is
	 * still accepted and stored as is.
	 */
	public UpdateDeviceAuthCacheMessage(UpdateComponent updateComponent) {
		this.updateComponent = updateComponent;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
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

	public UpdateComponent getUpdateComponent() {
		return this.updateComponent;
	}

	/**
	 * Lets the kind change after construction, replacing the value the constructor stored.
	 */
	public void setUpdateComponent(UpdateComponent updateComponent) {
		this.updateComponent = updateComponent;
	}

	public String getRefreshToken() {
		return this.refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Timestamp getTokenCreatedOn() {
		return this.tokenCreatedOn;
	}

	public void setTokenCreatedOn(Timestamp tokenCreatedOn) {
		this.tokenCreatedOn = tokenCreatedOn;
	}

	public DeviceAuthStatus getAuthStatus() {
		return this.authStatus;
	}

	public void setAuthStatus(DeviceAuthStatus authStatus) {
		this.authStatus = authStatus;
	}

	public DeviceClientStatus getClientStatus() {
		return this.clientStatus;
	}

	public void setClientStatus(DeviceClientStatus clientStatus) {
		this.clientStatus = clientStatus;
	}

	public int getWebUserId() {
		return this.webUserId;
	}

	public void setWebUserId(int webUserId) {
		this.webUserId = webUserId;
	}
}
