package com.evtenia.dpa.j2ee.forms.keyman.x509;

// SKELETON
public class X509Preferences
{
}
