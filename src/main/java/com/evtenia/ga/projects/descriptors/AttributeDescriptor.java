package com.evtenia.ga.projects.descriptors;


// SKELETON-PJ
public class AttributeDescriptor extends FeatureDescriptor
{
	public AttributeDescriptor(Object p0) {  }
}
