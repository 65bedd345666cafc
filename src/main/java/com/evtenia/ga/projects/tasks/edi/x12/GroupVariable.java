package com.evtenia.ga.projects.tasks.edi.x12;


// SKELETON-PJ
public class GroupVariable
{
}
