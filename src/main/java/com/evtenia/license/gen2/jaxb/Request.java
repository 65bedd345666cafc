package com.evtenia.license.gen2.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A request to the license server: version, request type, license and account ids, modified date, activator bundle, relay, server, product and provider name.
 */
@XmlRootElement(name = "request")
@XmlAccessorType(XmlAccessType.FIELD)
public class Request {
	/**
	 * Field access binds each field as an element of the same name. The setters only fill the
	 * fields, and a field still null is left out of the XML.
	 */
	private String v;
	private String t;
	private String lid;
	private String aid;
	private String m;
	private String ab;
	/**
	 * Nested types, written as child elements r, s and p when set.
	 */
	private RelayXMLType r;
	private ServerXMLType s;
	private ProductXMLType p;
	private String pn;

	public void setV(String v) {
		this.v = v;
	}

	public void setT(String t) {
		this.t = t;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setM(String m) {
		this.m = m;
	}

	public void setAb(String ab) {
		this.ab = ab;
	}

	public void setR(RelayXMLType r) {
		this.r = r;
	}

	public void setS(ServerXMLType s) {
		this.s = s;
	}

	public void setP(ProductXMLType p) {
		this.p = p;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}
}
