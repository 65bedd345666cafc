package com.evtenia.ga.projects.map.nodes;


// SKELETON-PJ
public class MapGroup extends MapContainer
{
}
