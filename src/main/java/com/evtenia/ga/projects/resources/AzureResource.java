package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class AzureResource extends Resource
{
	public AzureResource() {  }
}
