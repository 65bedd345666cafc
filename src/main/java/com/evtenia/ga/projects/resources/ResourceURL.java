package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class ResourceURL
{
	public ResourceURL(Object p0) {  }
}
