package com.evtenia.ga.projects.addons;


// SKELETON-PJ
public enum AddonType
{
	X12,EDIFACT,CLOUD_CONNECTOR,SMS;
}
