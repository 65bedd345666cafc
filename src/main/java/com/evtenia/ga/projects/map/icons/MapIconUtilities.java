package com.evtenia.ga.projects.map.icons;


// SKELETON-PJ
public class MapIconUtilities
{
}
