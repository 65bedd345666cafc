package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class ICAPResource extends Resource
{
	public ICAPResource() {  }
}
