package com.evtenia.ga.projects.tasks.ghttps;

import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;

// SKELETON-PJ
public class DeleteAction extends ProjectComponent
{
	public DeleteAction(ProjectComponentInterface p0) { super(p0); }
	public String getTagName() { return null; }
}
