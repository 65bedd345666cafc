package com.evtenia.ga.projects.tasks.agent;


// SKELETON-PJ
public interface ConnectionStatus
{
}
