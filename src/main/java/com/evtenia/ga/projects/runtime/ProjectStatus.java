package com.evtenia.ga.projects.runtime;


// SKELETON-PJ
public class ProjectStatus
{
	public ProjectStatus() {  }
}
