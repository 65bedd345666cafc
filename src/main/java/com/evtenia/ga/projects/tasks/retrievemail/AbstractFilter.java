package com.evtenia.ga.projects.tasks.retrievemail;

import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;

// SKELETON-PJ
public abstract class AbstractFilter extends ProjectComponent
{
	public AbstractFilter(ProjectComponentInterface p0) { super(p0); }
}
