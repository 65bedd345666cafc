package com.evtenia.ga.core.as4.in;

import com.evtenia.projects.context.SSLPrivateKeyContext;
import com.evtenia.projects.context.SSLPublicKeyContext;

/**
 * A received AS4 message while it is processed: the parsed ebMS content and the keys chosen to
 * decrypt it and to verify its signature.
 */
public class AS4InMessage {

	/**
	 * Stays null until the eb:Messaging header is parsed; until then isSigned and isEncrypted both
	 * report false.
	 */
	private AS4Messaging message = null;
	private SSLPrivateKeyContext decryptionKeyContext = null;
	private SSLPublicKeyContext verificationKeyContext = null;

	public AS4Messaging getMessage() {
		return message;
	}

	public void setMessage(AS4Messaging message) {
		this.message = message;
	}

	/**
	 * False while no message is set, so this can be asked before parsing has succeeded.
	 */
	public boolean isSigned() {
		return message != null && message.isSigned();
	}

	public boolean isEncrypted() {
		return message != null && message.isEncrypted();
	}

	/**
	 * Our private key the message is encrypted for; null when not encrypted.
	 */
	public SSLPrivateKeyContext getDecryptionKeyContext() {
		return decryptionKeyContext;
	}

	public void setDecryptionKeyContext(SSLPrivateKeyContext decryptionKeyContext) {
		this.decryptionKeyContext = decryptionKeyContext;
	}

	/**
	 * The partner's certificate the signature is checked with; null when not signed.
	 */
	public SSLPublicKeyContext getVerificationKeyContext() {
		return verificationKeyContext;
	}

	public void setVerificationKeyContext(SSLPublicKeyContext verificationKeyContext) {
		this.verificationKeyContext = verificationKeyContext;
	}
}
