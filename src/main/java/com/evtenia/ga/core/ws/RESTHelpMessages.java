package com.evtenia.ga.core.ws;

// CORE-STUB: placeholder while the class is being written
public class RESTHelpMessages {
}
