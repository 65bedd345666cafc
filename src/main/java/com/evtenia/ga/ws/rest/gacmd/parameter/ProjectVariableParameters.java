package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * One project variable passed to a run, as a key and a value.
 */
public class ProjectVariableParameters {

	/**
	 * Both stay null when not sent.
	 */
	private String key = null;
	private String value = null;

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}
}
