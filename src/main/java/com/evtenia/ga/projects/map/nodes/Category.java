package com.evtenia.ga.projects.map.nodes;


// SKELETON-PJ
public enum Category
{
	TREENODE,ROW,ZONE;
}
