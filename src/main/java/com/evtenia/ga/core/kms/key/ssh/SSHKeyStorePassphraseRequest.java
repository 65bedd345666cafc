package com.evtenia.ga.core.kms.key.ssh;

// CORE-STUB: placeholder while the class is being written
public class SSHKeyStorePassphraseRequest {
}
