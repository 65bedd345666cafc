package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public abstract class AbstractFTPResource extends Resource
{
	public AbstractFTPResource() {  }
}
