package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Logs a device in: AuthType tells whether Username and Password or a Kerberos Ticket is sent;
 * Locale is the client's language code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"authType", "username", "password", "ticket", "deviceID", "locale"})
@XmlRootElement(name = "LoginRequestV2")
public class LoginRequestV2 {
	// required shapes only a generated schema, so a request without AuthType still unmarshals,
	// with null here.
	@XmlElement(name = "AuthType", required = true)
	protected String authType;

	// Username, Password and Ticket are all optional because AuthType decides which of them is
	// sent. Each is null when its element is absent, so check the ones that AuthType calls for.
	@XmlElement(name = "Username")
	protected String username;

	@XmlElement(name = "Password")
	protected String password;

	@XmlElement(name = "Ticket")
	protected String ticket;

	@XmlElement(name = "DeviceID", required = true)
	protected String deviceID;

	// Optional; null when the client sends no Locale.
	@XmlElement(name = "Locale")
	protected String locale;

	public String getAuthType() {
		return this.authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTicket() {
		return this.ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getDeviceID() {
		return this.deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getLocale() {
		return this.locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
