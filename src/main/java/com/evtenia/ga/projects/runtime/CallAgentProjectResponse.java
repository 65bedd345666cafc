package com.evtenia.ga.projects.runtime;


// SKELETON-PJ
public class CallAgentProjectResponse
{
	public CallAgentProjectResponse() {  }
}
