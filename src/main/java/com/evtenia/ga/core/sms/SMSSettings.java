package com.evtenia.ga.core.sms;

// CORE-STUB: placeholder while the class is being written
public class SMSSettings {
}
