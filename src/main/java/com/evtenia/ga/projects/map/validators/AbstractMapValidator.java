package com.evtenia.ga.projects.map.validators;


// SKELETON-PJ
public abstract class AbstractMapValidator
{
}
