package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class PeSITResource extends Resource
{
	public PeSITResource() {  }
}
