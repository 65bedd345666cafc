package com.evtenia.ga.projects.descriptors;


// SKELETON-PJ
public class ResourceDescriptor extends AttributeDescriptor
{
	public ResourceDescriptor(Object p0) {  }
}
