package com.evtenia.ga.ui.admin.globalsettings;

public class SMSSettingsConfig {
}
