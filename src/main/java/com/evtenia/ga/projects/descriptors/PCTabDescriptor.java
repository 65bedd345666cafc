package com.evtenia.ga.projects.descriptors;


// SKELETON-PJ
public class PCTabDescriptor extends FeatureDescriptor
{
	public PCTabDescriptor(Object p0) {  }
}
