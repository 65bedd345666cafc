package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class SNMPResource extends Resource
{
	public SNMPResource() {  }
}
