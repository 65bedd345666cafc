package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Project promote options; the flags stay null when not sent.
 */
public class PromoteProjectParameters extends PromoteParameters {

	private String targetFolder = null;
	private String domain = null;
	private String projectName = null;
	private String projectFolder = null;
	/**
	 * Boxed flags may be null, and unboxing them directly throws NullPointerException.
	 */
	private Boolean createTargetFolder = null;
	private Boolean replaceProject = null;

	public String getTargetFolder() {
		return this.targetFolder;
	}

	public String getDomain() {
		return this.domain;
	}

	public String getProjectName() {
		return this.projectName;
	}

	public String getProjectFolder() {
		return this.projectFolder;
	}

	public Boolean getCreateTargetFolder() {
		return this.createTargetFolder;
	}

	public Boolean getReplaceProject() {
		return this.replaceProject;
	}
}
