package com.evtenia.commons.crypto;

// SKELETON
public class Encryptor {
}
