package com.evtenia.ga.core.sla.action;

// CORE-STUB: placeholder while the class is being written
public class ActionComponent {
}
