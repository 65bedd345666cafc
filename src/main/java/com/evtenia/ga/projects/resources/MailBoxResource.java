package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class MailBoxResource extends Resource
{
	public MailBoxResource() {  }
}
