package com.evtenia.ga.core.auditlog.contentscan;

// CORE-STUB: placeholder while the class is being written
public class AntivirusHeaderBE {
}
