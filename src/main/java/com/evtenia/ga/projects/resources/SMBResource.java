package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class SMBResource extends Resource
{
	public SMBResource() {  }
}
