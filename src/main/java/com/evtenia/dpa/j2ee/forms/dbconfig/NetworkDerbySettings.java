package com.evtenia.dpa.j2ee.forms.dbconfig;

// SKELETON
public class NetworkDerbySettings
{
}
