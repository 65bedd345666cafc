package com.evtenia.ga.projects.tasks.webservices;


// SKELETON-PJ
public class NoRedirectStrategy
{
	public NoRedirectStrategy() {  }
}
