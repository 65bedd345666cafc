package com.evtenia.ga.core.services;

// CORE-STUB: placeholder while the class is being written
public class ListenerInfo {
}
