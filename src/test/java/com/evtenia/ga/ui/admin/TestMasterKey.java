package com.evtenia.ga.ui.admin;

import com.evtenia.commons.crypto.Initializer;

/**
 * A master encryption key provided by a class, as an administrator names one in the add master
 * key dialog: a fixed AES-256 key.
 */
public class TestMasterKey implements Initializer {

	@Override
	public byte[] getBytes() {
		// 32 bytes make an AES-256 key, and the formula gives the same key on every call.
		byte[] key = new byte[32];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) (i * 7 + 3);
		}
		return key;
	}
}
