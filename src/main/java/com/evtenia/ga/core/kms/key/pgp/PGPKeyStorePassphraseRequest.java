package com.evtenia.ga.core.kms.key.pgp;

// CORE-STUB: placeholder while the class is being written
public class PGPKeyStorePassphraseRequest {
}
