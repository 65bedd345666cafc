/*
 * MonitorException subtype with only a message constructor, so callers can catch a missing folder
 * separately.
 */
package com.evtenia.ga.core.monitors.runtime;

public class FolderNotFoundException extends MonitorException {

	private static final long serialVersionUID = 2238278596917970601L;

	public FolderNotFoundException(String message) {
		super(message);
	}

}
