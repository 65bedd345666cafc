package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class SFTPResource extends SSHResource
{
	public SFTPResource() {  }
}
