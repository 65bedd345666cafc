package com.evtenia.ga.projects.map.icons;


// SKELETON-PJ
public interface MapIcon
{
}
