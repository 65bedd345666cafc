package com.evtenia.commons.security;

// SKELETON
public class DefaultPrincipal<T0> {
}
