package com.evtenia.ga.projects.descriptors;


// SKELETON-PJ
public class ElementDescriptor extends FeatureDescriptor
{
	public ElementDescriptor() {  }
	public ElementDescriptor(Object p0) {  }
}
