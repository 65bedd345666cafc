package com.evtenia.commons.crypto;

// SKELETON
public enum AsymmetricKeyType {
}
