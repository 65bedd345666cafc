package com.evtenia.projects.context;

/**
 * An SSH private key from a key vault: its name, its key bytes and the password that opens it.
 */
public class SSHKeyContext {
	private String name;
	/**
	 * The array is stored and returned as given, not copied, so a later change by the caller shows
	 * here.
	 */
	private byte[] keyBytes;
	private String privateKeyPassword;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getKeyBytes() {
		return keyBytes;
	}

	public void setKeyBytes(byte[] keyBytes) {
		this.keyBytes = keyBytes;
	}

	public String getPrivateKeyPassword() {
		return privateKeyPassword;
	}

	public void setPrivateKeyPassword(String privateKeyPassword) {
		this.privateKeyPassword = privateKeyPassword;
	}
}
