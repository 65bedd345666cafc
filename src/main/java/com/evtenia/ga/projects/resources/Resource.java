package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public abstract class Resource
{
	public Resource() {  }
}
