package com.evtenia.ga.projects.tasks.callproject;

import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;

// SKELETON-PJ
public class VariableElement extends ProjectComponent
{
	public VariableElement(ProjectComponentInterface p0) { super(p0); }
	public String getTagName() { return null; }
}
