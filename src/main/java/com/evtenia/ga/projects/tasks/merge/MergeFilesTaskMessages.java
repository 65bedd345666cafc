package com.evtenia.ga.projects.tasks.merge;


// SKELETON-PJ
public class MergeFilesTaskMessages
{
}
