package com.evtenia.ga.core.secureform.property;

// CORE-STUB: placeholder while the class is being written
public class SFResourceProperty {
}
