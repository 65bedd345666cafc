package com.evtenia.ga.core.as4.in;

// CORE-STUB: placeholder while the class is being written
public class AS4Messaging {
}
