package com.evtenia.dpa.security;

// SKELETON
public class ActiveDirectoryLoginMethod
{
}
