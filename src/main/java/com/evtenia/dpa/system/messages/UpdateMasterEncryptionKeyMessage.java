/*
 * Carries one EncryptionKeyVO as a system message for updating the master encryption key; the
 * constructor stores the given key by reference, and setKey replaces it.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.commons.crypto.EncryptionKeyVO;

import java.io.Serializable;

public class UpdateMasterEncryptionKeyMessage extends AbstractSystemMessage implements Serializable {

	private static final long serialVersionUID = -8208053419920508399L;
	private EncryptionKeyVO key = null;

	public UpdateMasterEncryptionKeyMessage(EncryptionKeyVO key) {
		this.key = key;
	}

	public EncryptionKeyVO getKey() {
		return key;
	}

	public void setKey(EncryptionKeyVO key) {
		this.key = key;
	}

}
