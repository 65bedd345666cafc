package com.evtenia.ga.core.secureform.component;

// CORE-STUB: placeholder while the class is being written
public class ValidatePayloadResponse {
}
