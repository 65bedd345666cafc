package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class RESTResource extends Resource
{
	public RESTResource() {  }
}
