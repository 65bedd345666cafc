/*
 * Adds zip-specific options to everything ImportProjectParameters holds, so one object carries
 * both the single-project and the zip settings.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ImportProjectZipParameters extends ImportProjectParameters {

	/**
	 * Every flag here starts null, like the inherited ones, so unboxing an unset value throws
	 * NullPointerException.
	 */
	private Boolean maintainDirectoryStructure = null;
	private Boolean overwriteFolderDescription = null;
	private Boolean overwriteDuplicateFolderVariables = null;
	/**
	 * replaceProjects is a separate field from the inherited replaceProject; setting one leaves
	 * the other untouched, so code reading zip options must choose which one it honours.
	 */
	private Boolean replaceProjects = null;

	public ImportProjectZipParameters() {
		
	}

	public Boolean getMaintainDirectoryStructure() {
		return maintainDirectoryStructure;
	}

	public void setMaintainDirectoryStructure(Boolean maintainDirectoryStructure) {
		this.maintainDirectoryStructure = maintainDirectoryStructure;
	}

	public Boolean getOverwriteFolderDescription() {
		return overwriteFolderDescription;
	}

	public void setOverwriteFolderDescription(Boolean overwriteFolderDescription) {
		this.overwriteFolderDescription = overwriteFolderDescription;
	}

	public Boolean getOverwriteDuplicateFolderVariables() {
		return overwriteDuplicateFolderVariables;
	}

	public void setOverwriteDuplicateFolderVariables(Boolean overwriteDuplicateFolderVariables) {
		this.overwriteDuplicateFolderVariables = overwriteDuplicateFolderVariables;
	}

	public Boolean getReplaceProjects() {
		return replaceProjects;
	}

	public void setReplaceProjects(Boolean replaceProjects) {
		this.replaceProjects = replaceProjects;
	}
	
}
