package com.evtenia.ga.projects.map.icons;


// SKELETON-PJ
public class IconKey extends AbstractIcon
{
	public IconKey(Object p0) {  }
}
