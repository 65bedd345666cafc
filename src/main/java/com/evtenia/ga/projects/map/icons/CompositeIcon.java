package com.evtenia.ga.projects.map.icons;


// SKELETON-PJ
public class CompositeIcon extends AbstractIcon
{
}
