package com.evtenia.ga.projects.fileset;

import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;

// SKELETON-PJ
public abstract class FileSet extends ProjectComponent
{
	public FileSet(ProjectComponentInterface p0) { super(p0); }
}
