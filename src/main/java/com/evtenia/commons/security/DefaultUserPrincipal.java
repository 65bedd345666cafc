package com.evtenia.commons.security;

// SKELETON
public class DefaultUserPrincipal {
}
