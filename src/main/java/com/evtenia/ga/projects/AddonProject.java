package com.evtenia.ga.projects;


// SKELETON-PJ
public class AddonProject extends ProjectV2
{
	public AddonProject() { super(null); }
}
