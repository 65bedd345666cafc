package com.evtenia.commons.ssl;

// SKELETON
public enum KeyStoreType {
}
