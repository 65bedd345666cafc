package com.evtenia.ga.core.zip;

// CORE-STUB: placeholder while the class is being written
public class ZipUtilities {
}
