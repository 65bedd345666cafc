package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public enum ConnectionType
{
	HTTP,HTTPS;
}
