package com.evtenia.ga.core.partner.documents;

// CORE-STUB: placeholder while the class is being written
public class Document {
}
