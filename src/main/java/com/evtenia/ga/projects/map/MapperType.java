package com.evtenia.ga.projects.map;


// SKELETON-PJ
public enum MapperType
{
	EDIT_X12,EDIT_EDIFACT,READ_XML,READ_EDI;
}
