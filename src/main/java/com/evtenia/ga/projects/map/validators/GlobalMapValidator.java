package com.evtenia.ga.projects.map.validators;


// SKELETON-PJ
public class GlobalMapValidator extends AbstractMapValidator
{
}
