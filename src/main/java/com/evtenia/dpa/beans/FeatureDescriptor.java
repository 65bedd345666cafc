package com.evtenia.dpa.beans;

// SKELETON
public abstract class FeatureDescriptor
{
}
