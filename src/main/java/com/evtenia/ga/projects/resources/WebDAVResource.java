package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class WebDAVResource extends Resource
{
	public WebDAVResource() {  }
}
