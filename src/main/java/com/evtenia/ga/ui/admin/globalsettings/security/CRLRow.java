package com.evtenia.ga.ui.admin.globalsettings.security;

import java.io.Serializable;

/**
 * One editable row of the CRL distribution point list.
 */
public class CRLRow implements Serializable {

	private static final long serialVersionUID = 1005797873260921252L;

	private String url = null;

	/**
	 * getURL and setURL make the bean property "URL", which the page must use.
	 */
	public CRLRow(String url) {
		this.url = url;
	}

	public String getURL() {
		return this.url;
	}

	public void setURL(String url) {
		this.url = url;
	}
}
