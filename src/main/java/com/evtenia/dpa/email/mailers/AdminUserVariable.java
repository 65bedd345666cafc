package com.evtenia.dpa.email.mailers;

// SKELETON
public class AdminUserVariable
{
}
