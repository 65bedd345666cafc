/*
 * Pairs a flag asking for an automatically generated key with a supplied EncryptionInfo, as two
 * independent settable fields.
 */
package com.evtenia.ga.core.encfolders;

import com.evtenia.commons.crypto.EncryptionInfo;

public class EncryptionInformation {

	private boolean autoGenerateKey = false;
	private EncryptionInfo encryptionInfo = null;

	public boolean isAutoGenerateKey() {
		return autoGenerateKey;
	}

	public void setAutoGenerateKey(boolean autoGenerateKey) {
		this.autoGenerateKey = autoGenerateKey;
	}

	public EncryptionInfo getEncryptionInfo() {
		return encryptionInfo;
	}

	public void setEncryptionInfo(EncryptionInfo encryptionInfo) {
		this.encryptionInfo = encryptionInfo;
	}
}
