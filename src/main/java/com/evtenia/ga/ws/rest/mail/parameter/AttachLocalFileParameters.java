package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * The part of an attach request that names the file.
 */
public class AttachLocalFileParameters {

	/**
	 * Null when the body leaves it out.
	 */
	private String name = null;

	public String getName() {
		return this.name;
	}
}
