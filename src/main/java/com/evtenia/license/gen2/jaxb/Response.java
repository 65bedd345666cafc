package com.evtenia.license.gen2.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A reply of the license server: status ("1" for failure), error text, license bundle and time-to-live bundle.
 */
@XmlRootElement(name = "response")
@XmlAccessorType(XmlAccessType.FIELD)
public class Response {
	/**
	 * JAXB fills the fields directly, so there are no setters. A getter returns null when its
	 * element is missing from the reply.
	 */
	private String t;
	private String s;
	private String e;
	private String lb;
	private String tb;

	/**
	 * @return the type of the request this replies to (a RequestType code)
	 */
	public String getT() {
		return t;
	}

	public String getS() {
		return s;
	}

	public String getE() {
		return e;
	}

	public String getLb() {
		return lb;
	}

	public String getTb() {
		return tb;
	}
}
