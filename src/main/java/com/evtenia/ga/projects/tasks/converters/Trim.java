package com.evtenia.ga.projects.tasks.converters;


// SKELETON-PJ
public enum Trim
{
	NONE,LEFT,RIGHT,BOTH;
}
