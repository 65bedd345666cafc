package com.evtenia.commons.io;

// SKELETON
public interface IOStreamFactory {
}
