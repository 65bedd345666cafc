package com.evtenia.ga.ui.core.securemail;

public class SecureMailSizeUI {
}
