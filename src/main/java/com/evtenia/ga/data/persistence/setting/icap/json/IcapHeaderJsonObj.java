package com.evtenia.ga.data.persistence.setting.icap.json;

/**
 * Gson form of one custom ICAP request header.
 */
public class IcapHeaderJsonObj {

	/**
	 * Field names are the JSON keys Gson reads and writes, so renaming a field changes the stored
	 * form.
	 */
	private String headerName = null;
	private String headerValue = null;

	public IcapHeaderJsonObj(String headerName, String headerValue) {
		this.headerName = headerName;
		this.headerValue = headerValue;
	}

	public String getHeaderName() {
		return this.headerName;
	}

	public String getHeaderValue() {
		return this.headerValue;
	}
}
