package com.evtenia.ga.core.secureform;

// CORE-STUB: placeholder while the class is being written
public class PayloadResultSearchRequest {
}
