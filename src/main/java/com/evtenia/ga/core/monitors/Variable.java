package com.evtenia.ga.core.monitors;

// CORE-STUB: placeholder while the class is being written
public class Variable {
}
