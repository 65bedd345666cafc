package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.FTPResource;
import com.evtenia.ga.projects.resources.FTPSResource;
import com.evtenia.ga.projects.resources.SSHResource;

/**
 * Builds FTP, FTPS and SFTP sessions from resources.
 */
public class FTPUtilities
{
	private FTPUtilities()
	{
	}

	/**
	 * A session of the protocol ("ftp", "ftps", or "sftp"/"ssh") for the resource.
	 */
	public static FTPInterface getImplementation(AbstractFTPResource resource, String type) throws FTPInterfaceException
	{
		// The resource must be the subclass matching the type (SSHResource for sftp or ssh);
		// otherwise the cast throws ClassCastException.
		if ("sftp".equalsIgnoreCase(type) || "ssh".equalsIgnoreCase(type))
			return new SFTPImpl(resource.getDomainId(), getSSHConnectionInfo((SSHResource) resource));
		if ("ftps".equalsIgnoreCase(type))
			return new FTPSImpl(resource.getDomainId(), getFTPSConnectionInfo((FTPSResource) resource));
		if ("ftp".equalsIgnoreCase(type))
			return new FTPImpl(resource.getDomainId(), getFTPConnectionInfo((FTPResource) resource));
		throw new FTPInterfaceException("Invalid FTP type: " + type);
	}

	public static FTPConnectionInfo getFTPConnectionInfo(FTPResource resource) throws FTPInterfaceException
	{
		FTPConnectionInfo info = new FTPConnectionInfo();
		fill(info, resource);
		fillFTP(info, resource);
		return info;
	}

	public static FTPSConnectionInfo getFTPSConnectionInfo(FTPSResource resource) throws FTPInterfaceException
	{
		FTPSConnectionInfo info = new FTPSConnectionInfo();
		// The 990 default is set before fill so that a port given in the resource overrides it.
		info.setImplicit(StringUtilities.parseBoolean(resource.getImplicitSSL()));
		if (info.isImplicit())
			info.setPort(990);
		fill(info, resource);
		fillFTP(info, resource);
		info.setImplicitTrust(StringUtilities.parseBoolean(resource.getImplicitTrust()));
		// An empty protocol keeps the "TLS" default.
		if (!StringUtilities.isEmpty(resource.getSslContextProtocol()))
			info.setSslContextProtocol(resource.getSslContextProtocol());
		return info;
	}

	public static SSHConnectionInfo getSSHConnectionInfo(SSHResource resource) throws FTPInterfaceException
	{
		SSHConnectionInfo info = new SSHConnectionInfo();
		fill(info, resource);
		info.setPrivateKeyFile(resource.getPrivateKeyFile());
		info.setPrivateKeyPassword(decrypt(resource.getPrivateKeyPassword(), resource.getPrivateKeyPasswordIsEncrypted()));
		info.setHostKeyFingerprint(resource.getHostKeyFingerprint());
		return info;
	}

	private static void fill(ConnectionInfo info, AbstractFTPResource resource) throws FTPInterfaceException
	{
		info.setHost(resource.getHost());
		if (!StringUtilities.isEmpty(resource.getPort()))
			info.setPort(Integer.parseInt(resource.getPort().trim()));
		info.setUser(resource.getUser());
		info.setPassword(decrypt(resource.getPassword(), resource.getPasswordIsEncrypted()));
		if (!StringUtilities.isEmpty(resource.getConnectionTimeout()))
			info.setConnectionTimeout(Integer.parseInt(resource.getConnectionTimeout().trim()));
	}

	private static void fillFTP(FTPConnectionInfo info, FTPResource resource)
	{
		// Passive mode stays at the FTPConnectionInfo default unless the resource sets it.
		if (!StringUtilities.isEmpty(resource.getPassive()))
			info.setPassive(StringUtilities.parseBoolean(resource.getPassive()));
		// Copied as is, including null.
		info.setControlEncoding(resource.getControlEncoding());
	}

	private static String decrypt(String value, String isEncrypted) throws FTPInterfaceException
	{
		// Decrypts only when the flag parses as true. A null value, or a missing or false flag,
		// passes the value through unchanged.
		if (value == null || StringUtilities.isEmpty(isEncrypted) || !StringUtilities.parseBoolean(isEncrypted))
			return value;
		try
		{
			return EncryptionTool.decryptPassword(value);
		}
		catch (CryptoException e)
		{
			throw new FTPInterfaceException(e);
		}
	}
}
