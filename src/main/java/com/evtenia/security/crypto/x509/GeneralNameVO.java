package com.evtenia.security.crypto.x509;

import java.io.Serializable;

/**
 * One subject alternative name: its type and its value.
 */
public class GeneralNameVO implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to a DNS name, so a new, unfilled entry always has a type.
	 */
	private GeneralNameType type = GeneralNameType.DNS_NAME;
	private String value;

	public GeneralNameVO() {
	}

	/**
	 * Only this package builds filled-in entries; elsewhere the setters are used.
	 */
	GeneralNameVO(GeneralNameType type, String value) {
		this.type = type;
		this.value = value;
	}

	public GeneralNameType getType() {
		return type;
	}

	public void setType(GeneralNameType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
