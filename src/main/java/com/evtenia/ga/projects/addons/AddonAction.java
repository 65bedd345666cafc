package com.evtenia.ga.projects.addons;


// SKELETON-PJ
public class AddonAction
{
}
