package com.evtenia.ga.projects.descriptors;


// SKELETON-PJ
public class ComplexElementLabelDescriptor extends AttributeDescriptor
{
	public ComplexElementLabelDescriptor(Object p0) {  }
}
