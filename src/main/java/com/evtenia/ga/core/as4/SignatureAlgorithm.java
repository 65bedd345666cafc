package com.evtenia.ga.core.as4;

// CORE-STUB: placeholder while the class is being written
public class SignatureAlgorithm {
}
