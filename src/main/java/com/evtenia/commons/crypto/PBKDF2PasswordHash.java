package com.evtenia.commons.crypto;

// SKELETON
public class PBKDF2PasswordHash {
}
