package com.evtenia.dpa.j2ee.forms.webusers;

// SKELETON
public class WebUserSecuritySettings
{
}
