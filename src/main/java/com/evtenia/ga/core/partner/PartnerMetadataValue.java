package com.evtenia.ga.core.partner;

// CORE-STUB: placeholder while the class is being written
public class PartnerMetadataValue {
}
