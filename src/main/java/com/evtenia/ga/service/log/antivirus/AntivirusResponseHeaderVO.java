package com.evtenia.ga.service.log.antivirus;

import java.io.Serializable;

/**
 * One header of an ICAP server's response to an antivirus scan.
 */
public class AntivirusResponseHeaderVO implements Serializable {

	private static final long serialVersionUID = 4407353624931478615L;

	/**
	 * The name and value are fixed when the header is built, since there are no setters.
	 */
	private String name = null;
	private String value = null;

	public AntivirusResponseHeaderVO(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
}
