package com.evtenia.ga.core.icap.io;

// CORE-STUB: placeholder while the class is being written
public class StagedIcapStream {
}
