package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * The target server every promote sends to and the account it signs in with there.
 */
public class PromoteParameters {

	private String targetServer = null;
	private String targetUser = null;
	/**
	 * Password of the target account, held as plain text.
	 */
	private String targetPassword = null;
	private String targetDomain = null;

	public String getTargetServer() {
		return this.targetServer;
	}

	public String getTargetUser() {
		return this.targetUser;
	}

	public String getTargetPassword() {
		return this.targetPassword;
	}

	public String getTargetDomain() {
		return this.targetDomain;
	}
}
