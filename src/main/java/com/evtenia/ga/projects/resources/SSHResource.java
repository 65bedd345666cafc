package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;

/**
 * An SSH server, used for SFTP and SCP.
 */
public class SSHResource extends AbstractFTPResource
{
	private static final long serialVersionUID = 939982758095567156L;

	/**
	 * Also reported by SCPResource and SFTPResource, which add nothing.
	 */
	public static final String TYPE = "ssh";

	private String privateKeyFile = null;
	private String privateKeyPassword = null;
	private String privateKeyPasswordIsEncrypted = null;
	private String privateKeyPasswordIsRecoverable = null;
	private String hostKeyFingerprint = null;

	public String getResourceType()
	{
		return TYPE;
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

	public String getPrivateKeyPasswordIsEncrypted()
	{
		return this.privateKeyPasswordIsEncrypted;
	}

	public void setPrivateKeyPasswordIsEncrypted(String privateKeyPasswordIsEncrypted)
	{
		this.privateKeyPasswordIsEncrypted = privateKeyPasswordIsEncrypted;
	}

	public String getPrivateKeyPasswordIsRecoverable()
	{
		return this.privateKeyPasswordIsRecoverable;
	}

	public void setPrivateKeyPasswordIsRecoverable(String privateKeyPasswordIsRecoverable)
	{
		this.privateKeyPasswordIsRecoverable = privateKeyPasswordIsRecoverable;
	}

	public String getHostKeyFingerprint()
	{
		return this.hostKeyFingerprint;
	}

	public void setHostKeyFingerprint(String hostKeyFingerprint)
	{
		this.hostKeyFingerprint = hostKeyFingerprint;
	}

	/**
	 * Answers "sftp" while getResourceType() answers "ssh". The two are not interchangeable.
	 */
	public String getType()
	{
		return "sftp";
	}

	@Override
	public boolean isFileBasedKeysConfigured()
	{
		// True as soon as a key file is named. The file is not checked here, and the key password
		// plays no part.
		return !StringUtilities.isEmpty(getPrivateKeyFile());
	}
}
