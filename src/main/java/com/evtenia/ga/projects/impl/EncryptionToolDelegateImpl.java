/*
 * Hands out Encryptor objects by forwarding each request to the AESEncryptor singleton, so callers
 * only depend on the EncryptionToolDelegate interface.
 */
package com.evtenia.ga.projects.impl;

import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionToolDelegate;
import com.evtenia.commons.crypto.Encryptor;

public class EncryptionToolDelegateImpl implements EncryptionToolDelegate {

	@Override
	public Encryptor getEncryptor(String version) throws CryptoException {
		// The version string is passed through unchanged, and any CryptoException from the
		// singleton reaches the caller as is.
		return AESEncryptor.getInstance().getEncryptor(version);
	}

	@Override
	public Encryptor getLatestEncryptor() throws CryptoException {
		return AESEncryptor.getInstance().getLatestEncryptor();
	}

	@Override
	public Encryptor getPekEncryptor(String version) throws CryptoException {
		return AESEncryptor.getInstance().getPekEncryptor(version);
	}

}
