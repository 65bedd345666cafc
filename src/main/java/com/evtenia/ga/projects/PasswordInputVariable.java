package com.evtenia.ga.projects;


// SKELETON-PJ
public class PasswordInputVariable extends AbstractInputVar
{
	public PasswordInputVariable(ProjectComponentInterface p0) { super(p0); }
}
