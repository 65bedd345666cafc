package com.evtenia.ga.core.webusers;

// CORE-STUB: placeholder while the class is being written
public class WebUserWorker {
}
