package com.evtenia.ga.projects.descriptors;


// SKELETON-PJ
public class PCTabPanelDescriptor extends FeatureDescriptor
{
	public PCTabPanelDescriptor(Object p0) {  }
}
