package com.evtenia.ga.projects.tasks.edi;


// SKELETON-PJ
public class EDITaskMessages
{
}
