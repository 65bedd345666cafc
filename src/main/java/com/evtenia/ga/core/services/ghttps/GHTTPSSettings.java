package com.evtenia.ga.core.services.ghttps;

// CORE-STUB: placeholder while the class is being written
public class GHTTPSSettings {
}
