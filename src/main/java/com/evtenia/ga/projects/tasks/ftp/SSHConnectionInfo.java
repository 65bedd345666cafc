package com.evtenia.ga.projects.tasks.ftp;

/**
 * The settings of an SFTP session: a private key (file and passphrase) besides or instead of the
 * password, and the expected host key fingerprint (any host key is refused when none is set and
 * strict checking is on).
 */
public class SSHConnectionInfo extends FTPConnectionInfo
{
	private static final long serialVersionUID = 3357434227264733565L;

	/**
	 * When empty, no key identity is added and only the password is used.
	 */
	private String privateKeyFile = null;
	private String privateKeyPassword = null;
	/**
	 * When empty, the server's host key is not compared with anything.
	 */
	private String hostKeyFingerprint = null;

	public SSHConnectionInfo()
	{
		// Default SSH port; setPort can still change it.
		setPort(22);
	}

	public String getPrivateKeyFile()
	{
		return this.privateKeyFile;
	}

	public void setPrivateKeyFile(String privateKeyFile)
	{
		this.privateKeyFile = privateKeyFile;
	}

	public String getPrivateKeyPassword()
	{
		return this.privateKeyPassword;
	}

	public void setPrivateKeyPassword(String privateKeyPassword)
	{
		this.privateKeyPassword = privateKeyPassword;
	}

	public String getHostKeyFingerprint()
	{
		return this.hostKeyFingerprint;
	}

	public void setHostKeyFingerprint(String hostKeyFingerprint)
	{
		this.hostKeyFingerprint = hostKeyFingerprint;
	}
}
