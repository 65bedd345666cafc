package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class HTTPSResource extends HTTPResource
{
	public HTTPSResource() {  }
}
