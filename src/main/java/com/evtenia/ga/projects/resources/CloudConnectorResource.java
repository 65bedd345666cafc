package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class CloudConnectorResource extends Resource
{
	public CloudConnectorResource() {  }
}
