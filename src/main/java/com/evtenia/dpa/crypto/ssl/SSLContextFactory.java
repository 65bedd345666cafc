package com.evtenia.dpa.crypto.ssl;

// SKELETON
public class SSLContextFactory
{
}
