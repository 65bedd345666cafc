package com.evtenia.ga.core.icap;

import java.io.Serializable;

/**
 * A custom header the antivirus settings add to every ICAP request; the value may hold
 * expressions that are evaluated per scan.
 */
public class IcapHeaderBE implements Serializable {

	/**
	 * Fixed so settings serialized earlier stay readable. Both fields are null until set.
	 */
	private static final long serialVersionUID = 3148207961556720716L;

	private String headerName = null;
	private String headerValue = null;

	public String getHeaderName() {
		return headerName;
	}

	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	public String getHeaderValue() {
		return headerValue;
	}

	public void setHeaderValue(String headerValue) {
		this.headerValue = headerValue;
	}
}
