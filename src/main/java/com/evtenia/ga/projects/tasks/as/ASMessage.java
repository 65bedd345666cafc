package com.evtenia.ga.projects.tasks.as;


// SKELETON-PJ
public class ASMessage
{
}
