package com.evtenia.ga.core.auditlog.contentscan;

import java.io.Serializable;

/**
 * One ICAP response header (name and value) kept with an antivirus audit log entry.
 */
public class AntivirusHeaderBE implements Serializable {

	private static final long serialVersionUID = -2203196402964000521L;

	/**
	 * Name and value are set only by the constructor, so an entry never changes after it is built.
	 */
	private final String name;

	private final String value;

	public AntivirusHeaderBE(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
