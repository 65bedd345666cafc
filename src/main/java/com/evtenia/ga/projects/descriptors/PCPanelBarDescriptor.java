package com.evtenia.ga.projects.descriptors;


// SKELETON-PJ
public class PCPanelBarDescriptor extends FeatureDescriptor
{
	public PCPanelBarDescriptor(Object p0) {  }
}
