package com.evtenia.dpa.services.triggers;

// SKELETON
public class TriggerEventList
{
}
