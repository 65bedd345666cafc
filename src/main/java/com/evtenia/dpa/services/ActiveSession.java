package com.evtenia.dpa.services;

// SKELETON
public abstract class ActiveSession
{
}
