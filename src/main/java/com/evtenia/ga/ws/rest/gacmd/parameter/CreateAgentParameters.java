/*
 * Wraps one AddAgentParameters holder, null until set, behind a plain getter and setter.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class CreateAgentParameters {
	
	private AddAgentParameters addParameters = null;

	public CreateAgentParameters() {
		
	}

	public AddAgentParameters getAddParameters() {
		return addParameters;
	}

	public void setAddParameters(AddAgentParameters addParameters) {
		this.addParameters = addParameters;
	}
	
}
