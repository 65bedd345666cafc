package com.evtenia.dpa.email;

// SKELETON
public class EmailAddress
{
}
