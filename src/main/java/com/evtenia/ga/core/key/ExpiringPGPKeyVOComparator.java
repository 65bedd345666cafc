package com.evtenia.ga.core.key;

// CORE-STUB: placeholder while the class is being written
public class ExpiringPGPKeyVOComparator {
}
