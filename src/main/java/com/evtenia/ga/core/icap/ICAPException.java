package com.evtenia.ga.core.icap;

// CORE-STUB: placeholder while the class is being written
public class ICAPException extends Exception {
}
