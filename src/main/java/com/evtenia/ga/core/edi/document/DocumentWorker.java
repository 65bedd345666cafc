package com.evtenia.ga.core.edi.document;

// CORE-STUB: placeholder while the class is being written
public class DocumentWorker {
}
