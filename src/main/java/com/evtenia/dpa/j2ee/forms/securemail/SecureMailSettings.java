package com.evtenia.dpa.j2ee.forms.securemail;

// SKELETON
public class SecureMailSettings
{
}
