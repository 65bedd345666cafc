package com.evtenia.dpa.crypto;

// SKELETON
public class AsymmetricKeyPairGenerator
{
}
