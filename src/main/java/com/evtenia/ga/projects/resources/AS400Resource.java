package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class AS400Resource extends Resource
{
	public AS400Resource() {  }
}
