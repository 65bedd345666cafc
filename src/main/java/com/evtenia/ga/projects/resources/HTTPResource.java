package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class HTTPResource extends Resource
{
	public HTTPResource() {  }
}
