package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class GHTTPSResource extends Resource
{
	public GHTTPSResource() {  }
}
