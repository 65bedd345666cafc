package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Options for running a project; priority stays null when not sent.
 */
public class RunProjectParameters {

	private String domain = null;
	private String project = null;
	private String mode = null;
	private String jobQueue = null;
	private String jobName = null;
	/**
	 * Integer, so null means not sent. Unboxing it directly throws NullPointerException.
	 */
	private Integer priority = null;
	/**
	 * Null when not sent. It may also arrive empty.
	 */
	private ProjectVariableParameters[] variables = null;

	public String getDomain() {
		return this.domain;
	}

	public String getProject() {
		return this.project;
	}

	public String getMode() {
		return this.mode;
	}

	public String getJobQueue() {
		return this.jobQueue;
	}

	public String getJobName() {
		return this.jobName;
	}

	public Integer getPriority() {
		return this.priority;
	}

	public ProjectVariableParameters[] getVariables() {
		return this.variables;
	}
}
