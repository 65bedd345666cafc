package com.evtenia.ga.data.db.icap;

import java.io.Serializable;

/**
 * A custom header sent with every request to the ICAP server.
 */
public class IcapHeaderVO implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized headers readable across builds; change it only to
	 * break that form on purpose.
	 */
	private static final long serialVersionUID = 636482624166758137L;

	/**
	 * Name and value are held as given, neither checked nor trimmed.
	 */
	private String headerName = null;
	private String headerValue = null;

	public String getHeaderName() {
		return this.headerName;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	public String getHeaderValue() {
		return this.headerValue;
	}

	public void setHeaderValue(String headerValue) {
		this.headerValue = headerValue;
	}
}
