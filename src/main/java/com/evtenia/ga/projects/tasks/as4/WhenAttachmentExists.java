package com.evtenia.ga.projects.tasks.as4;


// SKELETON-PJ
public enum WhenAttachmentExists
{
	RENAME,OVERWRITE,SKIP,ERROR;
}
