package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;

/**
 * A session with an SSH server: a private key besides or instead of the password, and the host
 * key the server must present.
 */
public abstract class AbstractSSHTask extends AbstractFTPTask
{
	private static final long serialVersionUID = 5040766116426734140L;

	public static final String ATTR_PRIVATE_KEY_PASSWORD = "privateKeyPassword";

	private String privateKeyFileAttribute = null;
	private String privateKeyPasswordAttribute = null;
	private String privateKeyPasswordIsEncryptedAttribute = null;
	private String hostKeyFingerprintAttribute = null;

	public AbstractSSHTask(TaskContainer parent)
	{
		super(parent);
	}

	public String getResourceType()
	{
		return "ssh";
	}

	/**
	 * Used by fill when no port is set.
	 */
	protected int getDefaultPort()
	{
		return 22;
	}

	public String getPrivateKeyFileAttribute()
	{
		return this.privateKeyFileAttribute;
	}

	public void setPrivateKeyFileAttribute(String value)
	{
		this.privateKeyFileAttribute = value;
	}

	public String getPrivateKeyPasswordAttribute()
	{
		return this.privateKeyPasswordAttribute;
	}

	public void setPrivateKeyPasswordAttribute(String value)
	{
		this.privateKeyPasswordAttribute = value;
	}

	public String getPrivateKeyPasswordIsEncryptedAttribute()
	{
		return this.privateKeyPasswordIsEncryptedAttribute;
	}

	public void setPrivateKeyPasswordIsEncryptedAttribute(String value)
	{
		this.privateKeyPasswordIsEncryptedAttribute = value;
	}

	public String getHostKeyFingerprintAttribute()
	{
		return this.hostKeyFingerprintAttribute;
	}

	public void setHostKeyFingerprintAttribute(String value)
	{
		this.hostKeyFingerprintAttribute = value;
	}

	/**
	 * Fills the common settings first, then adds the key file, the key password and the
	 * fingerprint when given.
	 */
	protected SSHConnectionInfo getSSHConnectionInfo() throws ExecutionException
	{
		SSHConnectionInfo info = new SSHConnectionInfo();
		fill(info);
		if (this.privateKeyFileAttribute != null)
			info.setPrivateKeyFile(ProjectUtilities.internalValidateJavaFile(this, getTagName(), "privateKeyFile",
					this.privateKeyFileAttribute).getAbsolutePath());
		if (this.privateKeyPasswordAttribute != null)
			info.setPrivateKeyPassword(ProjectUtilities.internalValidatePassword(this, getTagName(), ATTR_PRIVATE_KEY_PASSWORD,
					this.privateKeyPasswordAttribute, isTrue(this.privateKeyPasswordIsEncryptedAttribute), true));
		if (this.hostKeyFingerprintAttribute != null)
			info.setHostKeyFingerprint(project.expandVariables(this.hostKeyFingerprintAttribute));
		return info;
	}
}
