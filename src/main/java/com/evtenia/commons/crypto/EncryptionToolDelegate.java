package com.evtenia.commons.crypto;

// SKELETON
public interface EncryptionToolDelegate {
}
