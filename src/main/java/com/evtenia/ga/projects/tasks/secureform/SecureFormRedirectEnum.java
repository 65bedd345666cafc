package com.evtenia.ga.projects.tasks.secureform;


// SKELETON-PJ
public enum SecureFormRedirectEnum
{
	DEFAULT;
}
