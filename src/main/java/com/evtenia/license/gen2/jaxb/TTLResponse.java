package com.evtenia.license.gen2.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A time-to-live reply of the license server: status ("1" for failure), license bundle and time-to-live bundle.
 */
@XmlRootElement(name = "ttlResponse")
@XmlAccessorType(XmlAccessType.FIELD)
public class TTLResponse {
	/**
	 * Compare the status as text: "1" marks failure, and it is null when the element is absent.
	 */
	private String s;
	private String lb;
	private String tb;

	public String getS() {
		return s;
	}

	public String getLb() {
		return lb;
	}

	public String getTb() {
		return tb;
	}
}
