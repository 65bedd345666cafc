package com.evtenia.ga.projects.map;


// SKELETON-PJ
public interface MappedComponent
{
}
