package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class DatabaseResource extends Resource
{
	public DatabaseResource() {  }
}
