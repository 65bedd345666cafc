package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Logs a device in with the web user's name and password; Locale is the client's language
 * code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"username", "password", "deviceID", "locale"})
@XmlRootElement(name = "LoginRequestV1")
public class LoginRequestV1 {
	// Elements are written and read in propOrder sequence. required marks the element in a
	// generated schema, but it is not checked when unmarshalling without one, so these getters can
	// return null.
	@XmlElement(name = "Username", required = true)
	protected String username;

	@XmlElement(name = "Password", required = true)
	protected String password;

	@XmlElement(name = "DeviceID", required = true)
	protected String deviceID;

	// Optional; null when the client sends no Locale.
	@XmlElement(name = "Locale")
	protected String locale;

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
