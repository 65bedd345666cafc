/*
 * Callback taking a submitted agent project's job number and an error message.
 */
package com.evtenia.ga.projects.runtime;

public interface AgentGroupJobListener {
	public void logAgentProjectSubmit(long jobNumber, String errorMessage);
}
