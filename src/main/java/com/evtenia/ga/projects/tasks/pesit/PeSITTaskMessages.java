package com.evtenia.ga.projects.tasks.pesit;


// SKELETON-PJ
public class PeSITTaskMessages
{
}
