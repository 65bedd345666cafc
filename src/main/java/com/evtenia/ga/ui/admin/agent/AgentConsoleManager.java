/*
 * Supplies the agent console's header, exit URL, visibility flag and logo text.
 */
package com.evtenia.ga.ui.admin.agent;

public interface AgentConsoleManager {
	abstract String getAgentConsoleHeader();
	abstract String getExitAgentConsoleUrl();
	abstract boolean isAgentConsoleVisible();
	abstract String getLogoText();
}
