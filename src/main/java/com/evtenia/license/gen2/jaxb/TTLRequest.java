package com.evtenia.license.gen2.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A time-to-live request for an online license.
 */
@XmlRootElement(name = "ttlRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class TTLRequest {
	private String v;
	private String lid;
	private String sid;
	private String en;
	private String cn;
	private String os;
	/**
	 * A primitive, so it is always written: 0 when never set, just as su is written as false.
	 */
	private long m;
	private String pv;
	private boolean su;
	private String pn;
	/**
	 * Starts empty; getU hands out this list itself, and each entry added becomes a u element.
	 */
	private List<String> u = new ArrayList<String>();

	public void setV(String v) {
		this.v = v;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setM(long m) {
		this.m = m;
	}

	public void setPv(String pv) {
		this.pv = pv;
	}

	public void setSu(boolean su) {
		this.su = su;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public List<String> getU() {
		return u;
	}
}
