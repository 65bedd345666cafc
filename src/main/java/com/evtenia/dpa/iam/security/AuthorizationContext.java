package com.evtenia.dpa.iam.security;

// SKELETON
public class AuthorizationContext
{
}
