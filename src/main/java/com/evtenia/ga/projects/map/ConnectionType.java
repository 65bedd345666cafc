package com.evtenia.ga.projects.map;


// SKELETON-PJ
public enum ConnectionType
{
	MAP,TREE;
}
