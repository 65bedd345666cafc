package com.evtenia.ga.core.system;

// CORE-STUB: placeholder while the class is being written
public class SystemProperty {
}
