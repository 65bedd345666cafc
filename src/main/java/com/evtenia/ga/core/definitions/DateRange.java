package com.evtenia.ga.core.definitions;

// CORE-STUB: placeholder while the class is being written
public class DateRange {
}
