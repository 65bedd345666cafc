package com.evtenia.commons.ssl;

// SKELETON
public class TrustAllHostnameVerifier {
}
