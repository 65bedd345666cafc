package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class MQResource extends Resource
{
	public MQResource() {  }
}
