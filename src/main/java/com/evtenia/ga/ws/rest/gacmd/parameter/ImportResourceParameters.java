/*
 * Adds a single replaceResource flag to ImportParameters; it starts null, so an unset value
 * differs from false.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ImportResourceParameters extends ImportParameters {
	
	private Boolean replaceResource = null;
	
	public ImportResourceParameters() {
		
	}

	public Boolean getReplaceResource() {
		return replaceResource;
	}

	public void setReplaceResource(Boolean replaceResource) {
		this.replaceResource = replaceResource;
	}

}
