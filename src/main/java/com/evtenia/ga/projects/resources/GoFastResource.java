package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class GoFastResource extends Resource
{
	public GoFastResource() {  }
}
