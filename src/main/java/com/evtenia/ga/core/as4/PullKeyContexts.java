package com.evtenia.ga.core.as4;

import com.evtenia.projects.context.SSLPrivateKeyContext;
import com.evtenia.projects.context.SSLPublicKeyContext;

/**
 * Class used for storing the various PullPmode-related KeyContexts used when acting as a Pull receiver.
 *
 */
public class PullKeyContexts {
	
	/**
	 * All three keys may be null, since the constructor stores whatever it receives without
	 * checks.
	 */
	private SSLPrivateKeyContext signalDecryptionKey = null;
	private SSLPrivateKeyContext userMessageSignatureKey = null;
	/**
	 * Encryption uses the public key context, while signature and signal decryption use private
	 * ones.
	 */
	private SSLPublicKeyContext userMessageEncryptionKey = null;
	
	/**
	 * CTOR - Stores the supplied values.
	 * 
	 * @param signalDecryptionKey
	 * @param userMessageSignatureKey
	 * @param userMessageEncryptionKey
	 */
	public PullKeyContexts(SSLPrivateKeyContext signalDecryptionKey, SSLPrivateKeyContext userMessageSignatureKey, SSLPublicKeyContext userMessageEncryptionKey)
	{
		this.signalDecryptionKey = signalDecryptionKey;
		this.userMessageSignatureKey = userMessageSignatureKey;
		this.userMessageEncryptionKey = userMessageEncryptionKey;
	}

	/**
	 * Getters only; there are no setters, so the keys are fixed once the object is built.
	 */
	public SSLPublicKeyContext getUserMessageEncryptionKey()
	{
		return userMessageEncryptionKey;
	}

	public SSLPrivateKeyContext getUserMessageSignatureKey()
	{
		return userMessageSignatureKey;
	}

	public SSLPrivateKeyContext getSignalDecryptionKey()
	{
		return signalDecryptionKey;
	}
	
	
}
