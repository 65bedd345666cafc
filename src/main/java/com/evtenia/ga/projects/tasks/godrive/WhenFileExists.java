package com.evtenia.ga.projects.tasks.godrive;


// SKELETON-PJ
public enum WhenFileExists
{
	REVISION,RENAME,OVERWRITE,SKIP,ERROR;
}
