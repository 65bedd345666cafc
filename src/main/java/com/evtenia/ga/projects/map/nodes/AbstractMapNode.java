package com.evtenia.ga.projects.map.nodes;


// SKELETON-PJ
public abstract class AbstractMapNode
{
}
