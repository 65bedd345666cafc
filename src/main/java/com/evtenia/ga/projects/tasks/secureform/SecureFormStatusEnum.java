package com.evtenia.ga.projects.tasks.secureform;


// SKELETON-PJ
public enum SecureFormStatusEnum
{
	SUCCESSFUL,ERROR;
}
