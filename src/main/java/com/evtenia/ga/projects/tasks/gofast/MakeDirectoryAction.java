package com.evtenia.ga.projects.tasks.gofast;

import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;

// SKELETON-PJ
public class MakeDirectoryAction extends ProjectComponent
{
	public MakeDirectoryAction(ProjectComponentInterface p0) { super(p0); }
	public String getTagName() { return null; }
}
