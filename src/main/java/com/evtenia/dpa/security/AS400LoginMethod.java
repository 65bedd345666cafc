package com.evtenia.dpa.security;

// SKELETON
public class AS400LoginMethod
{
}
