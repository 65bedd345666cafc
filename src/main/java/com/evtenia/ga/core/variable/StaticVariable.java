package com.evtenia.ga.core.variable;

// CORE-STUB: placeholder while the class is being written
public class StaticVariable {
}
