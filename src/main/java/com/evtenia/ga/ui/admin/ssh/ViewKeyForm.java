package com.evtenia.ga.ui.admin.ssh;

import java.io.Serializable;

/**
 * What the pages that show an SSH key file display of its key: the algorithm (with a readable
 * suffix for DSA and RSA), the size in bits and the fingerprint. A subclass reads them from its
 * public or private key file.
 */
public class ViewKeyForm implements Serializable {
	private static final long serialVersionUID = -1520862304617356931L;

	/**
	 * Null and 0 until a subclass fills them from a key file.
	 */
	protected String keyType = null;
	protected int keySize = 0;
	protected String fingerprint = null;

	public String getKeyType() {
		return this.keyType;
	}

	public int getKeySize() {
		return this.keySize;
	}

	public String getFingerprint() {
		return this.fingerprint;
	}
}
