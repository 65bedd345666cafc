/*
 * Holds the five string values of a registration request (redirect URI, code challenge, system
 * name, operating system and client type), each null until its setter is called; the getters and
 * setters store and return values as given, with no validation or defaulting.
 */
package com.evtenia.ga.ws.rest.auth.parameter;

public class RegisterParameters {
	
	private String redirectUri = null;
	private String codeChallenge = null;
	private String systemName = null;
	private String operatingSystem = null;
	private String clientType = null;
	
	/**
	 * @return redirect uri
	 */
	public String getRedirectUri() {
		return redirectUri;
	}
	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}
	/**
	 * @return code challenge
	 */
	public String getCodeChallenge() {
		return codeChallenge;
	}	
	public void setCodeChallenge(String codeChallenge) {
		this.codeChallenge = codeChallenge;
	}
	/**
	 * @return system name
	 */
	public String getSystemName() {
		return systemName;
	}
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	/**
	 * @return operating system
	 */
	public String getOperatingSystem() {
		return operatingSystem;
	}
	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}
	/**
	 * @return client type
	 */
	public String getClientType() {
		return clientType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

}
