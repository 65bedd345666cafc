package com.evtenia.ga.projects.addons;


// SKELETON-PJ
public abstract class Addon
{
}
