package com.evtenia.commons.io;

// SKELETON
public class IOUtils {
}
