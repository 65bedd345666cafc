package com.evtenia.ga.ui.wc.api.securemail;

public class SecureMailWCRequest {
}
