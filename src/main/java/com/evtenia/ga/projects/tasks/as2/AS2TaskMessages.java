package com.evtenia.ga.projects.tasks.as2;


// SKELETON-PJ
public class AS2TaskMessages
{
}
