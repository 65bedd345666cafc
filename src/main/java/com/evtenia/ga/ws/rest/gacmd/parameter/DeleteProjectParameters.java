package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Names the project to delete.
 */
public class DeleteProjectParameters {

	/**
	 * Both stay null when not sent.
	 */
	private String domain = null;
	private String project = null;

	public String getDomain() {
		return this.domain;
	}

	public String getProject() {
		return this.project;
	}
}
