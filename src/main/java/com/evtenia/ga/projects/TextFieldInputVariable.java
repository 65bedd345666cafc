package com.evtenia.ga.projects;


// SKELETON-PJ
public class TextFieldInputVariable extends AbstractInputVar
{
	public TextFieldInputVariable(ProjectComponentInterface p0) { super(p0); }
}
