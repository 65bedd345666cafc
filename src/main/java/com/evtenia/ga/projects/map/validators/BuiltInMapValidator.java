package com.evtenia.ga.projects.map.validators;


// SKELETON-PJ
public class BuiltInMapValidator extends AbstractMapValidator
{
	public BuiltInMapValidator(Object p0) {  }
}
