package com.evtenia.dpa.security;

// SKELETON
public class DefaultWebUserPrincipal
{
}
