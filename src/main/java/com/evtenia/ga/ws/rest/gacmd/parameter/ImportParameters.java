package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Options every import shares: the file to import and the domain it goes to.
 */
public class ImportParameters {

	/**
	 * file is text as sent. Subclasses add options for their kind of import.
	 */
	private String file = null;
	private String domain = null;

	public String getFile() {
		return this.file;
	}

	public String getDomain() {
		return this.domain;
	}
}
