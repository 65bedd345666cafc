package com.evtenia.ga.projects.map.icons;


// SKELETON-PJ
public abstract class AbstractIcon implements MapIcon
{
}
