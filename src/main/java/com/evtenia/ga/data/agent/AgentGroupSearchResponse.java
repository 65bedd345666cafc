package com.evtenia.ga.data.agent;

import com.evtenia.ga.core.common.SearchResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Class AgentGroupSearchResponse   
 * 
 *
 */
public class AgentGroupSearchResponse extends SearchResults {
	private Exception exception = null;
	private List<AgentGroupVO> groups = null;
 	
	/**
	 * 
	 * @return the exception
	 */
	public Exception getException() {
		return exception;
	}
	
	/**
	 * 
	 * @param exception the exception to set
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}
	 
	/**
	 * 
	 * @return true if successful search
	 */
	public boolean isSuccessful() {
		// Success only means no exception was recorded; an empty result still counts as
		// successful.
		return (exception == null);
	}
 
	/** 
	 * @return the groups
	 */
	public List<AgentGroupVO> getGroups() {
		// Never returns null; an empty list is created on first access when none has been set.
		if(groups == null)
			groups = new ArrayList<AgentGroupVO>(0);
		return groups;
	}

	/** 
	 * @param groups the groups to set
	 */
	public void setGroups(List<AgentGroupVO> groups) {
		this.groups = groups;
	}
}
