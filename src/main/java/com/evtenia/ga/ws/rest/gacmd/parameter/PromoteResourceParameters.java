/*
 * Adds a single replaceResource flag to PromoteParameters; it starts null, so an unset value
 * differs from false.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class PromoteResourceParameters extends PromoteParameters {
	
	private Boolean replaceResource = null;
	
	public PromoteResourceParameters() {
		
	}

	public Boolean getReplaceResource() {
		return replaceResource;
	}

	public void setReplaceResource(Boolean replaceResource) {
		this.replaceResource = replaceResource;
	}

}
