package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class SMTPResource extends Resource
{
	public SMTPResource() {  }
}
