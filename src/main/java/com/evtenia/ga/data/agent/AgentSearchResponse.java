/*
 * Holds the agents returned by a search along with any exception raised during it; a search counts
 * as successful exactly when no exception has been recorded.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.ga.core.common.SearchResults;

import java.util.ArrayList;
import java.util.List;

public class AgentSearchResponse extends SearchResults {
	private Exception exception = null;
	private List<AgentVO> agents = null;
	
	public Exception getException() {
		return exception;
	}
	
	public void setException(Exception anException) {
		exception = anException;	
	}
	
	public boolean isSuccessful() {
		return exception==null;
	}
	
	/**
	 * Creates an empty list on demand so callers never receive null, even after setAgents(null).
	 */
	public List<AgentVO> getAgents() {
		if (agents==null) {
			agents = new ArrayList<AgentVO>(0);		
		}
		return agents;
	}
	
	public void setAgents(List<AgentVO> aList) {
		agents = aList;
	}

}
