package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class AS4Resource extends Resource
{
	public AS4Resource() {  }
}
