package com.evtenia.ga.core.services.gofast;

// CORE-STUB: placeholder while the class is being written
public class GoFastListenerInfo {
}
