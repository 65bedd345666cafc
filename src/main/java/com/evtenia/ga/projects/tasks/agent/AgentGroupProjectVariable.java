package com.evtenia.ga.projects.tasks.agent;


// SKELETON-PJ
public class AgentGroupProjectVariable
{
	public AgentGroupProjectVariable(Object p0, Object p1, Object p2, Object p3) {  }
}
