package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Options for adding an agent; every value is optional and stays null when not sent.
 */
public class AddAgentParameters {

	/**
	 * No defaults are filled in here; a null means the request left the value out.
	 */
	private String name = null;
	private String template = null;
	private String registrationCode = null;
	private String featureSet = null;
	private String description = null;

	public String getName() {
		return this.name;
	}

	public String getTemplate() {
		return this.template;
	}

	public String getRegistrationCode() {
		return this.registrationCode;
	}

	public String getFeatureSet() {
		return this.featureSet;
	}

	public String getDescription() {
		return this.description;
	}
}
