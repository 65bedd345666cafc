/*
 * Stand-in for the unserved JNQ SMB client library (package com.visuality.nq): a share of a host,
 * mounted (connected and logged on) when made. The SMB work is handed on to jcifs.
 */
package com.visuality.nq.client;

import com.visuality.nq.auth.PasswordCredentials;

import java.io.IOException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

public class Mount {

	private final PasswordCredentials credentials;
	private final Share share;

	/**
	 * Connects to the share and logs on; fails with the SMB error when it cannot.
	 * 
	 * @param credentials null logs on anonymously
	 */
	public Mount(String host, String shareName, PasswordCredentials credentials) throws IOException {
		this.credentials = credentials != null ? credentials : new PasswordCredentials("", "", "");
		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(this.credentials.getDomain(),
				this.credentials.getUser(), this.credentials.getPassword());
		String url = "smb://" + host + "/";
		if (shareName != null && !shareName.isEmpty())
			url += shareName.endsWith("/") ? shareName : shareName + "/";
		SmbFile root = new SmbFile(url, auth);
		root.connect();
		String name = shareName == null ? "" : shareName.replaceAll("^/+|/+$", "");
		this.share = new Share(name.isEmpty() ? null : name, new User(new Server(host)));
	}

	public Share getShare() {
		return share;
	}

	/** The credentials the mount logged on with (empty user name when anonymous). */
	public PasswordCredentials getCredentials() {
		return credentials;
	}
}
