package com.evtenia.ga.projects.descriptors;


// SKELETON-PJ
public class PCPanelBarItemDescriptor extends FeatureDescriptor
{
	public PCPanelBarItemDescriptor(Object p0) {  }
}
