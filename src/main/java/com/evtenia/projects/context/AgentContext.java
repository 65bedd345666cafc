package com.evtenia.projects.context;

import com.evtenia.ga.core.AgentException;
import com.evtenia.ga.projects.tasks.agent.AgentGroupProjectVariable;
import com.evtenia.ga.projects.tasks.agent.AgentProjectVariable;

import java.util.Locale;

/**
 * What the project engine asks about agents and agent groups.
 */
public interface AgentContext {

	/**
	 * Both lookups take a name, an id and a locale, and signal failure with AgentException.
	 */
	AgentProjectVariable getAgentInformation(String name, int id, Locale locale) throws AgentException;

	AgentGroupProjectVariable getAgentGroupInformation(String name, int id, Locale locale) throws AgentException;
}
