package com.evtenia.ga.projects.map;


// SKELETON-PJ
public enum Direction
{
	NEITHER,OUTPUT,SOURCE;
}
