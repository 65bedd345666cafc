package com.evtenia.ga.projects.tasks.merge;

import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;

// SKELETON-PJ
public class FileElement extends ProjectComponent
{
	public FileElement(ProjectComponentInterface p0) { super(p0); }
	public String getTagName() { return null; }
}
