package com.evtenia.ga.projects.fileset;

import com.evtenia.ga.projects.ProjectComponentInterface;

// SKELETON-PJ
public class LocalFileSet extends FileSet
{
	public LocalFileSet(ProjectComponentInterface p0, Object p1) { super(p0); }
	public String getTagName() { return null; }
}
