package com.evtenia.ga.ws.rest.files.parameter;

/**
 * Path to delete; a folder that still holds files is only deleted when recursive is true.
 */
public class DeleteParameters extends PathParameters {

	/**
	 * False when left out, so a delete is non-recursive unless asked for.
	 */
	private boolean recursive = false;

	public boolean isRecursive() {
		return this.recursive;
	}
}
