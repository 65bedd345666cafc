package com.evtenia.ga.projects;


// SKELETON-PJ
public class OutputVariable extends ProjectComponent
{
	public OutputVariable(ProjectComponentInterface p0) { super(p0); }
	public String getTagName() { return null; }
}
