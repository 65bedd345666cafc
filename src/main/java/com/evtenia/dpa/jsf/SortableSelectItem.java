package com.evtenia.dpa.jsf;

// SKELETON
public class SortableSelectItem
{
}
