/*
 * Adds cloud-connector import options to the inherited ImportParameters: a replace flag, a
 * compile-error flag and an addon type string.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ImportCloudConnectorParameters extends ImportParameters {
	
	/**
	 * Both flags start null rather than false, so readers can tell an omitted value from an
	 * explicit false.
	 */
	private Boolean replaceConnector = null;
	private Boolean ignoreCompileErrors = null;
	private String addonType = null;
	
	public ImportCloudConnectorParameters() {
		
	}

	public Boolean getReplaceConnector() {
		return replaceConnector;
	}

	public void setReplaceConnector(Boolean replaceConnector) {
		this.replaceConnector = replaceConnector;
	}

	public Boolean getIgnoreCompileErrors() {
		return ignoreCompileErrors;
	}

	public void setIgnoreCompileErrors(Boolean ignoreCompileErrors) {
		this.ignoreCompileErrors = ignoreCompileErrors;
	}

	public String getAddonType() {
		return addonType;
	}

	public void setAddonType(String addonType) {
		this.addonType = addonType;
	}

}
