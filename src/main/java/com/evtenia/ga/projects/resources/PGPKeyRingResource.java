package com.evtenia.ga.projects.resources;

/**
 * A pair of OpenPGP key ring files.
 */
public class PGPKeyRingResource extends Resource
{
	private static final long serialVersionUID = 733782005265917665L;

	public static final String TYPE = "pgpKeyRing";

	/**
	 * compareVersion masks both file names because they contain "key".
	 */
	private String publicKeyRingFile = null;
	private String secretKeyRingFile = null;

	public String getResourceType()
	{
		return TYPE;
	}

	public String getPublicKeyRingFile()
	{
		return this.publicKeyRingFile;
	}

	public void setPublicKeyRingFile(String publicKeyRingFile)
	{
		this.publicKeyRingFile = publicKeyRingFile;
	}

	public String getSecretKeyRingFile()
	{
		return this.secretKeyRingFile;
	}

	public void setSecretKeyRingFile(String secretKeyRingFile)
	{
		this.secretKeyRingFile = secretKeyRingFile;
	}

	/**
	 * This type always reads its keys from the ring files.
	 */
	@Override
	public boolean isFileBasedKeysConfigured()
	{
		return true;
	}
}
