package com.evtenia.license.gen2.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The server a license request is made for: id, operating system, processor group, serial number and identities.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerXMLType {
	private String id;
	private String os;
	private String pg;
	private String sn;
	/**
	 * Starts empty and is never null on a new instance. getU returns this list itself, so callers
	 * add identities to it, and each entry is written as a u element.
	 */
	private List<String> u = new ArrayList<String>();

	public void setId(String id) {
		this.id = id;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setPg(String pg) {
		this.pg = pg;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public List<String> getU() {
		return u;
	}
}
