package com.evtenia.ga.core.loginmethod;

// CORE-STUB: placeholder while the class is being written
public class LoginSettings {
}
