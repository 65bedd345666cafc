package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class PGPKeyRingResource extends Resource
{
	public PGPKeyRingResource() {  }
}
