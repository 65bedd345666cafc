package com.evtenia.ga.ui.admin.ssh;

import com.evtenia.dpa.crypto.ssh.PrivateKeyEncryptionAlgorithms;

import java.io.Serializable;

/**
 * The form backing object for a new SSH key pair. Defaults: an RSA key of 2048 bits in
 * OpenSSH format, private key encrypted with AES128.
 */
public class CreateSSHKeyRequest implements Serializable {

	private static final long serialVersionUID = 888099476020077389L;

	/**
	 * keySize is in bits.
	 */
	private String keyType = "RSA";
	private int keySize = 2048;
	/**
	 * There is no setter and the field is private, so the public key format is always OpenSSH.
	 */
	private String publicKeyFormat = "OpenSSH";
	/**
	 * The private key is encrypted with this algorithm under the passphrase.
	 */
	private PrivateKeyEncryptionAlgorithms encryptionAlgorithm = PrivateKeyEncryptionAlgorithms.AES128;
	private String comment = null;
	private String passphrase = null;
	/**
	 * Held apart from passphrase; this class does not compare the two.
	 */
	private String passphrase2 = null;
	private String publicKeyFile = null;
	private String privateKeyFile = null;

	public String getKeyType() {
		return this.keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public int getKeySize() {
		return this.keySize;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	public String getPublicKeyFormat() {
		return this.publicKeyFormat;
	}

	public PrivateKeyEncryptionAlgorithms getEncryptionAlgorithm() {
		return this.encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(PrivateKeyEncryptionAlgorithms encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPassphrase() {
		return this.passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public String getPassphrase2() {
		return this.passphrase2;
	}

	public void setPassphrase2(String passphrase2) {
		this.passphrase2 = passphrase2;
	}

	public String getPublicKeyFile() {
		return this.publicKeyFile;
	}

	public void setPublicKeyFile(String publicKeyFile) {
		this.publicKeyFile = publicKeyFile;
	}

	public String getPrivateKeyFile() {
		return this.privateKeyFile;
	}

	public void setPrivateKeyFile(String privateKeyFile) {
		this.privateKeyFile = privateKeyFile;
	}
}
