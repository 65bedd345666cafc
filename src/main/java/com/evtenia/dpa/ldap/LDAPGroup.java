package com.evtenia.dpa.ldap;

// SKELETON
public class LDAPGroup
{
}
