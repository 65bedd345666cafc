package com.evtenia.ga.ws.rest.files.parameter;

/**
 * Request body naming one path in the web user's file system.
 */
public class PathParameters {

	/**
	 * Null when the body leaves it out. Subclasses share this field.
	 */
	private String path = null;

	public String getPath() {
		return this.path;
	}
}
