/*
 * Bundles the two alternative inputs for creating web users, add options and import options; both
 * start null, and nothing here stops both or neither being set.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class CreateWebUserParameters {
	
	private AddWebUserParameters addParameters = null;
	private ImportParameters importParameters = null;

	public CreateWebUserParameters() {
		
	}

	public AddWebUserParameters getAddParameters() {
		return addParameters;
	}

	public void setAddParameters(AddWebUserParameters addParameters) {
		this.addParameters = addParameters;
	}

	public ImportParameters getImportParameters() {
		return importParameters;
	}

	public void setImportParameters(ImportParameters importParameters) {
		this.importParameters = importParameters;
	}
}
