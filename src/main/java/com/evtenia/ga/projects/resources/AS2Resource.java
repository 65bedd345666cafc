package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class AS2Resource extends Resource
{
	public AS2Resource() {  }
}
