/*
 * Collects one option holder per project command (export, import, delete, promote, run and zip
 * import), so a single object can carry whichever the command needs. Every holder starts null, and
 * the accessors only store and return references, with nothing checking that just one is set.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ProjectParameters {
	
	private ExportProjectParameters exportParameters = null;
	/**
	 * importParameters and importZipParameters are separate slots even though the zip type extends
	 * the project import type; a zip holder is accepted by either setter, and filling one leaves
	 * the other null.
	 */
	private ImportProjectParameters importParameters = null;
	private DeleteProjectParameters deleteParameters = null;
	private PromoteProjectParameters promoteParameters = null;
	private RunProjectParameters runParameters = null;
	private ImportProjectZipParameters importZipParameters = null;

	public ProjectParameters() {
		
	}

	public ExportProjectParameters getExportParameters() {
		return exportParameters;
	}

	public void setExportParameters(ExportProjectParameters exportParameters) {
		this.exportParameters = exportParameters;
	}

	public ImportProjectParameters getImportParameters() {
		return importParameters;
	}

	public void setImportParameters(ImportProjectParameters importParameters) {
		this.importParameters = importParameters;
	}

	public DeleteProjectParameters getDeleteParameters() {
		return deleteParameters;
	}

	public void setDeleteParameters(DeleteProjectParameters deleteParameters) {
		this.deleteParameters = deleteParameters;
	}

	public PromoteProjectParameters getPromoteParameters() {
		return promoteParameters;
	}

	public void setPromoteParameters(PromoteProjectParameters promoteParameters) {
		this.promoteParameters = promoteParameters;
	}
	
	public RunProjectParameters getRunParameters() {
		return runParameters;
	}

	public void setRunParameters(RunProjectParameters runParameters) {
		this.runParameters = runParameters;
	}

	public ImportProjectZipParameters getImportZipParameters() {
		return importZipParameters;
	}

	public void setImportZipParameters(ImportProjectZipParameters importZipParameters) {
		this.importZipParameters = importZipParameters;
	}

}
