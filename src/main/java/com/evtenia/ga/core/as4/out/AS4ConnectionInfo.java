package com.evtenia.ga.core.as4.out;

// CORE-STUB: placeholder while the class is being written
public class AS4ConnectionInfo {
}
