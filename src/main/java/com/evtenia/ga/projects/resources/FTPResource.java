package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class FTPResource extends AbstractFTPResource
{
	public FTPResource() {  }
}
