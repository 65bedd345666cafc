package com.evtenia.commons.crypto;

// SKELETON
public class KeyStoreInfo<T0> {
}
