/*
 * Adds a replaceConnector flag to the inherited PromoteParameters; it starts null, so an unset
 * value differs from false.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class PromoteCloudConnectorParameters extends PromoteParameters {
	
	private Boolean replaceConnector = null;
	
	public PromoteCloudConnectorParameters() {
		
	}

	public Boolean getReplaceConnector() {
		return replaceConnector;
	}

	public void setReplaceConnector(Boolean replaceConnector) {
		this.replaceConnector = replaceConnector;
	}

}
