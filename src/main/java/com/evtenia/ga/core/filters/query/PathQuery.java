package com.evtenia.ga.core.filters.query;

// CORE-STUB: placeholder while the class is being written
public class PathQuery {
}
