package com.evtenia.dpa.j2ee.forms.upgrader;

// SKELETON
public class Release
{
}
