package com.evtenia.ga.core.saml;

// CORE-STUB: placeholder while the class is being written
public class SingleSignOnSettings {
}
