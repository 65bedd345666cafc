package com.evtenia.ga.projects.formatters;


// SKELETON-PJ
public abstract class Format
{
}
