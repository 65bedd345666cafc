package com.evtenia.dpa.ldap.sync;

// SKELETON
public class LDAPSyncResult
{
}
