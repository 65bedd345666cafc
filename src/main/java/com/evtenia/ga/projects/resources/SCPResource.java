package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class SCPResource extends SSHResource
{
	public SCPResource() {  }
}
