/*
 * Extends ImportParameters with project-import options and is itself extended by
 * ImportProjectZipParameters, which inherits every field and accessor here. Each accessor stores
 * or returns its field unchanged.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ImportProjectParameters extends ImportParameters {

	private String targetFolder = null;
	/**
	 * All three flags start null, so an omitted value is kept apart from false; a reader applying
	 * defaults must handle null before unboxing.
	 */
	private Boolean replaceProject = null;
	private Boolean ignoreCompileErrors = null;
	private Boolean createTargetFolder = null;
	/**
	 * agent and agentGroup are separate fields with no rule here tying them together; either, both
	 * or neither may be set.
	 */
	private String agent = null;
	private String agentGroup = null;

	public ImportProjectParameters() {
		
	}

	public String getTargetFolder() {
		return targetFolder;
	}

	public void setTargetFolder(String targetFolder) {
		this.targetFolder = targetFolder;
	}

	public Boolean getReplaceProject() {
		return replaceProject;
	}

	public void setReplaceProject(Boolean replaceProject) {
		this.replaceProject = replaceProject;
	}

	public Boolean getIgnoreCompileErrors() {
		return ignoreCompileErrors;
	}

	public void setIgnoreCompileErrors(Boolean ignoreCompileErrors) {
		this.ignoreCompileErrors = ignoreCompileErrors;
	}

	public Boolean getCreateTargetFolder() {
		return createTargetFolder;
	}

	public void setCreateTargetFolder(Boolean createTargetFolder) {
		this.createTargetFolder = createTargetFolder;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getAgentGroup() {
		return agentGroup;
	}

	public void setAgentGroup(String agentGroup) {
		this.agentGroup = agentGroup;
	}

}
