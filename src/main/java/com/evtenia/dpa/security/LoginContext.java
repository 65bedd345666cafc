/*
 * Holds the credentials and connection details handed to authentication modules during one login
 * attempt. Each specialised constructor first chains to the username/password/listener
 * constructor, then fills one optional field, so every other optional field stays null unless it
 * is set later through its setter. The fingerprint-only constructor leaves username, password and
 * listener null. Boxed Boolean and Integer fields let null mean "not specified", distinct from
 * false or zero.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.ga.core.services.ListenerInfo;

import java.net.InetSocketAddress;

/**
 * Rappresentazione di un contesto di login utente per l'utilizzo 
 * dei moduli di autenticazione
 */
abstract class LoginContext {
	private String username = null;
	private String password = null;
	private InetSocketAddress socketAddress = null;
	/**
	 * Null means no instruction about updating the stored hash; only the boolean constructor or
	 * the setter gives it a value.
	 */
	private Boolean allowHashUpdate = null;
	private PasswordHashAlgorithm passwordHashAlgorithm = null;
	/**
	 * The array is stored by reference, so later changes made by the caller are visible through
	 * getState.
	 */
	private byte[] state = null;
	private Integer loginMethodId = null;
	private ListenerInfo listenerInfo = null;
	private String fingerprint = null;

	public LoginContext(String fingerprint) {
		this.fingerprint = fingerprint;
	}
	
	/**
	 * Goes through setUsername rather than assigning directly, so usernames from every constructor
	 * except the fingerprint one are trimmed.
	 */
	public LoginContext(String username, String password, ListenerInfo listenerInfo) {
		setUsername(username);
		this.password = password;
		this.listenerInfo = listenerInfo;
	}
	
	public LoginContext(String username, String password, boolean allowHashUpdate, ListenerInfo listenerInfo) {
		this(username, password, listenerInfo);
		this.allowHashUpdate = allowHashUpdate;
	}
	
	public LoginContext(String username, String password, InetSocketAddress socketAddress, ListenerInfo listenerInfo) {
		this(username, password, listenerInfo);
		this.socketAddress = socketAddress;
	}
	
	public LoginContext(String username, String password, byte[] state, ListenerInfo listenerInfo) {
		this(username, password, listenerInfo);
		this.state = state;
	}
	
	public LoginContext(String username, String password, PasswordHashAlgorithm passwordHashAlgorithm, ListenerInfo listenerInfo) {
		this(username, password, listenerInfo);
		this.passwordHashAlgorithm = passwordHashAlgorithm;
	}
	
	/**
	 * The int is autoboxed, so a context built here always has a non-null loginMethodId.
	 */
	public LoginContext(String username, String password, int loginMethodId, ListenerInfo listenerInfo) {
		this(username, password, listenerInfo);		
		this.loginMethodId = loginMethodId;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Trims surrounding whitespace, e.g. "  alice " becomes "alice"; null is stored as null rather
	 * than rejected.
	 */
	public void setUsername(String username) {
		if (username != null)
			this.username = username.trim();
		else
			this.username = username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Unlike the username, the password is stored untrimmed, so any whitespace in it is kept.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the socketAddress
	 */
	public InetSocketAddress getSocketAddress() {
		return socketAddress;
	}

	/**
	 * @param socketAddress the socketAddress to set
	 */
	public void setSocketAddress(InetSocketAddress socketAddress) {
		this.socketAddress = socketAddress;
	}

	/**
	 * @return the allowHashUpdate
	 */
	public Boolean getAllowHashUpdate() {
		return allowHashUpdate;
	}

	/**
	 * @param allowHashUpdate the allowHashUpdate to set
	 */
	public void setAllowHashUpdate(Boolean allowHashUpdate) {
		this.allowHashUpdate = allowHashUpdate;
	}

	/**
	 * @return the passwordHashAlgorithm
	 */
	public PasswordHashAlgorithm getPasswordHashAlgorithm() {
		return passwordHashAlgorithm;
	}

	/**
	 * @param passwordHashAlgorithm the passwordHashAlgorithm to set
	 */
	public void setPasswordHashAlgorithm(PasswordHashAlgorithm passwordHashAlgorithm) {
		this.passwordHashAlgorithm = passwordHashAlgorithm;
	}

	/**
	 * @return the state
	 */
	public byte[] getState() {
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(byte[] state) {
		this.state = state;
	}

	/**
	 * @return the loginMethodId
	 */
	public Integer getLoginMethodId() {
		return loginMethodId;
	}

	/**
	 * @param loginMethodId the loginMethodId to set
	 */
	public void setLoginMethodId(Integer loginMethodId) {
		this.loginMethodId = loginMethodId;
	}

	/**
	 * @return the listenerInfo
	 */
	public ListenerInfo getListenerInfo() {
		return listenerInfo;
	}

	/**
	 * @return the fingerprint
	 */
	public String getFingerprint() {
		return fingerprint;
	}

	/**
	 * @param fingerprint the fingerprint to set
	 */
	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
}
