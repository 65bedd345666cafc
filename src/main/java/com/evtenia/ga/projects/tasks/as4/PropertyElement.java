package com.evtenia.ga.projects.tasks.as4;


// SKELETON-PJ
public class PropertyElement
{
	public PropertyElement() {  }
}
