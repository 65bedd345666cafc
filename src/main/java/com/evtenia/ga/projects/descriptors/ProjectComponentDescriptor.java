package com.evtenia.ga.projects.descriptors;


// SKELETON-PJ
public class ProjectComponentDescriptor extends FeatureDescriptor
{
	public ProjectComponentDescriptor(Object p0) {  }
}
