package com.evtenia.commons.stream;

// SKELETON
public class FuturesCollector {
}
