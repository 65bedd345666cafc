package com.evtenia.ga.core.auth;

import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

/**
 * The result of a completed OAuth device registration: the issued tokens, the device, the user
 * name and an optional message for the client.
 */
public class OAuthCompleteResponse {

	/**
	 * Every field is set only by the constructor and none has a setter. The message may be null
	 * when there is nothing for the client.
	 */
	private String accessToken = null;
	private String refreshToken = null;
	private GoDriveDeviceVO device = null;
	private String userName = null;
	private String message = null;

	public OAuthCompleteResponse(String accessToken, String refreshToken, GoDriveDeviceVO device, String userName,
			String message) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.device = device;
		this.userName = userName;
		this.message = message;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public GoDriveDeviceVO getDevice() {
		return device;
	}

	public String getUserName() {
		return userName;
	}

	public String getMessage() {
		return message;
	}
}
