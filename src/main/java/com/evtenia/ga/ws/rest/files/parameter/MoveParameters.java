package com.evtenia.ga.ws.rest.files.parameter;

/**
 * Move or rename request.
 */
public class MoveParameters {

	private String fromPath = null;
	private String toPath = null;
	/**
	 * False when left out.
	 */
	private boolean rename = false;

	public String getFromPath() {
		return this.fromPath;
	}

	public String getToPath() {
		return this.toPath;
	}

	public boolean isRename() {
		return this.rename;
	}
}
