package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class GADirectorResource extends Resource
{
	public GADirectorResource() {  }
}
