package com.evtenia.ga.projects.descriptors;


// SKELETON-PJ
public class ComplexElementDescriptor extends AttributeDescriptor
{
	public ComplexElementDescriptor(Object p0) {  }
}
