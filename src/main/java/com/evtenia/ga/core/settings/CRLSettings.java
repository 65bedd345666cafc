package com.evtenia.ga.core.settings;

// CORE-STUB: placeholder while the class is being written
public class CRLSettings {
}
