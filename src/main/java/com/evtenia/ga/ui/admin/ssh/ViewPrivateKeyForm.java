/*
 * Reads a private key file, decrypts it with the given passphrase, and fills the inherited type,
 * size and fingerprint fields from its public half for display; export hands the stored path to
 * the SSH actions.
 */
package com.evtenia.ga.ui.admin.ssh;

import com.evtenia.ga.ui.admin.action.ssh.AdminClientSSHActions;
import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshPublicKey;
import com.sshtools.publickey.InvalidPassphraseException;
import com.sshtools.publickey.SshPrivateKeyFile;
import com.sshtools.publickey.SshPrivateKeyFileFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class ViewPrivateKeyForm extends ViewKeyForm {
	private static final long serialVersionUID = 8727799934830105967L;

	private String privateKeyFile = null;

	public ViewPrivateKeyForm() {
	}

	/**
	 * Parse and decryption failures propagate to the caller; the path is stored before parsing, so
	 * it is set even when parsing throws.
	 */
	public synchronized void setPrivateKeyFile(String path, String passphrase) throws IOException,
			InvalidPassphraseException, com.maverick.ssh.SshException {
		this.privateKeyFile = path;

		SshPrivateKeyFile f = SshPrivateKeyFileFactory.parse(new FileInputStream(path));
		SshPublicKey k = f.toKeyPair(passphrase).getPublicKey();

		this.keyType = k.getAlgorithm();
		// Only ssh-dss and ssh-rsa get a readable suffix, so ssh-rsa becomes "ssh-rsa (RSA)";
		// other algorithm names are shown unchanged.
		if ("ssh-dss".equalsIgnoreCase(this.keyType))
			this.keyType += " (DSA)";
		else if ("ssh-rsa".equalsIgnoreCase(this.keyType)) {
			this.keyType += " (RSA)";
		}

		this.keySize = k.getBitLength();
		this.fingerprint = k.getFingerprint();
	}

	public String getPrivateKeyFile() {
		return this.privateKeyFile;
	}

	/**
	 * Returns null so the current view stays while the export runs.
	 */
	public String export() {
		AdminClientSSHActions.exportPrivateKeyFile(this.privateKeyFile);
		return null;
	}
}
