package com.evtenia.dpa.crypto.x509;

// SKELETON
public class KeyStoreManager
{
}
