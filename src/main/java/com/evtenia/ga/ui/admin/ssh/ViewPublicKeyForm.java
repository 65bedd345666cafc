/*
 * Reads a public key file and fills display fields: the inherited type, size and fingerprint, plus
 * the key's comment and detected file format. Both export methods pass the path, the detected
 * format and the target format to the SSH actions. setPublicKeyFile must therefore run first so
 * the source format is known.
 */
package com.evtenia.ga.ui.admin.ssh;

import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.ui.admin.action.ssh.AdminClientSSHActions;
import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshPublicKey;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class ViewPublicKeyForm extends ViewKeyForm {
	private static final long serialVersionUID = 3732890743685843307L;
	private String publicKeyFile = null;
	private String comment = null;
	private PublicKeyFormat publicKeyFormat = null;

	public ViewPublicKeyForm() {
	}

	/**
	 * Parse failures propagate to the caller; the path is stored before parsing.
	 */
	public synchronized void setPublicKeyFile(String path) throws IOException, com.maverick.ssh.SshException {
		this.publicKeyFile = path;

		SshPublicKeyFile f = SshPublicKeyFileFactory.parse(new FileInputStream(path));
		SshPublicKey k = f.toPublicKey();

		this.keyType = k.getAlgorithm();
		if ("ssh-dss".equalsIgnoreCase(this.keyType))
			this.keyType += " (DSA)";
		else if ("ssh-rsa".equalsIgnoreCase(this.keyType)) {
			this.keyType += " (RSA)";
		}
		this.keySize = k.getBitLength();
		this.comment = f.getComment();
		// Strips one pair of surrounding double quotes, so a comment written as "work key" in
		// quotes becomes work key; a lone quote character (length 1) is left as is.
		if (this.comment != null) {
			int l = this.comment.length();
			if ((l >= 2) && (this.comment.startsWith("\"")) && (this.comment.endsWith("\"")))
				this.comment = this.comment.substring(1, l - 1);
		}
		// Code 0 maps to OpenSSH and 1 to SecureShell; any other value leaves publicKeyFormat
		// unchanged, which is null on a new form.
		int fmt = SSHKeyAPI.getFormat(f);
		if (fmt == 0)
			this.publicKeyFormat = PublicKeyFormat.OpenSSH;
		else if (fmt == 1)
			this.publicKeyFormat = PublicKeyFormat.SecureShell;
		this.fingerprint = k.getFingerprint();
	}

	public String getPublicKeyFile() {
		return this.publicKeyFile;
	}

	public String getComment() {
		return this.comment;
	}

	public PublicKeyFormat getPublicKeyFormat() {
		return this.publicKeyFormat;
	}

	public String exportOpenSSH() {
		AdminClientSSHActions.exportPublicKeyFile(this.publicKeyFile, this.publicKeyFormat, PublicKeyFormat.OpenSSH);
		return null;
	}

	public String exportSecureShell() {
		AdminClientSSHActions.exportPublicKeyFile(this.publicKeyFile, this.publicKeyFormat,
				PublicKeyFormat.SecureShell);
		return null;
	}
}
