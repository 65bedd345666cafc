package com.evtenia.ga.projects.resources;


// SKELETON-PJ
public class ResourceMessages
{
}
