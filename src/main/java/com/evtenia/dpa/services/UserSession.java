package com.evtenia.dpa.services;

// SKELETON
public class UserSession
{
}
