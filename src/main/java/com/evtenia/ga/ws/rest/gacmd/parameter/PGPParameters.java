/*
 * Groups the PGP import and export option sets under one object; both start null and are
 * independent, so readers must null-check whichever one the command does not use.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class PGPParameters {

	private ImportPGPParameters importParameters = null;
	private ExportPGPParameters exportParameters = null;

	public PGPParameters() {

	}

	public ImportPGPParameters getImportParameters() {
		return importParameters;
	}

	public void setImportParameters(ImportPGPParameters importParameters) {
		this.importParameters = importParameters;
	}

	public ExportPGPParameters getExportParameters() {
		return exportParameters;
	}

	public void setExportParameters(ExportPGPParameters exportParameters) {
		this.exportParameters = exportParameters;
	}

}
