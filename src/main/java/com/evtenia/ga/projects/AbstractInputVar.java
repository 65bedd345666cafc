package com.evtenia.ga.projects;


// SKELETON-PJ
public abstract class AbstractInputVar extends ProjectComponent
{
	public AbstractInputVar(ProjectComponentInterface p0) { super(p0); }
}
