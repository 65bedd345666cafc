/*
 * Carries an EncryptionKeyVO with a fingerprint string as a system message for master key
 * validation; the sole constructor sets both, and setters can replace either afterwards.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.commons.crypto.EncryptionKeyVO;

import java.io.Serializable;

public class ValidateMasterEncryptionKeyMessage extends AbstractSystemMessage
		implements Serializable {

	private static final long serialVersionUID = 4609163258888474874L;
	private EncryptionKeyVO key = null;
	private String fingerprint = null;
	
	public ValidateMasterEncryptionKeyMessage(EncryptionKeyVO key,
			String fingerprint) {
		this.key = key;
		this.fingerprint = fingerprint;
	}
	
	public EncryptionKeyVO getKey() {
		return key;
	}
	public void setKey(EncryptionKeyVO key) {
		this.key = key;
	}
	public String getFingerprint() {
		return fingerprint;
	}
	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

}
