package com.evtenia.ga.projects.tasks.edi.x12;


// SKELETON-PJ
public enum X12AuthInfoQualifier
{
	NO_AUTH;
}
