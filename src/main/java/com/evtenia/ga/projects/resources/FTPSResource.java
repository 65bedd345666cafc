package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class FTPSResource extends FTPResource
{
	public FTPSResource() {  }
}
