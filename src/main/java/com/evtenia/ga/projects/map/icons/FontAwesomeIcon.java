package com.evtenia.ga.projects.map.icons;


// SKELETON-PJ
public class FontAwesomeIcon extends AbstractIcon
{
	public FontAwesomeIcon(Object p0) {  }
}
