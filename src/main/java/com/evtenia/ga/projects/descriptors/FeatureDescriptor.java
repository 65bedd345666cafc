package com.evtenia.ga.projects.descriptors;


// SKELETON-PJ
public class FeatureDescriptor
{
	public FeatureDescriptor(Object p0) {  }
}
