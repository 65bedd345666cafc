package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class SSHResource extends AbstractFTPResource
{
	public SSHResource() {  }
}
