/*
 * Holds one or more AgentUI wrappers shown as a single marker. It reports how many agents it holds
 * and gives access to the first one.
 */
package com.evtenia.ga.ui.admin.agent;

import java.io.Serializable;
import java.util.List;

public class AgentMarker implements java.io.Serializable {

	private static final long serialVersionUID = -5667313760429503134L;

	private List<AgentUI> agents = null;
	
	public AgentMarker(List<AgentUI> agents){
		this.agents = agents;
	}
	
	public List<AgentUI> getAgents() {
		return agents;
	}

	public boolean isMultipleAgents(){
		return agents.size() > 1;
	}
	
	/**
	 * Returns the first agent and needs a non-empty list; an empty list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public AgentUI getAgentUI(){
		return agents.get(0);
	}
	
	public int getAgentCount(){
		return agents.size();
	}
}
