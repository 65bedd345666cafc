package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class SOAPResource extends Resource
{
	public SOAPResource() {  }
}
