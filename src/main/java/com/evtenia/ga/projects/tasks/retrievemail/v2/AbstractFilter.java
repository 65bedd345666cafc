package com.evtenia.ga.projects.tasks.retrievemail.v2;

import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;

// SKELETON-PJ
public abstract class AbstractFilter extends ProjectComponent
{
	public AbstractFilter(ProjectComponentInterface p0) { super(p0); }
}
