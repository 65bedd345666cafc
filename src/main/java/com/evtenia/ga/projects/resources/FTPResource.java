package com.evtenia.ga.projects.resources;

/**
 * An FTP server.
 */
public class FTPResource extends AbstractFTPResource
{
	private static final long serialVersionUID = 482759810853973883L;

	public static final String TYPE = "ftp";

	/**
	 * Kept as a string flag and read by the FTP client implementation.
	 */
	private String passive = null;
	private String controlEncoding = null;

	public String getResourceType()
	{
		return TYPE;
	}

	public String getPassive()
	{
		return this.passive;
	}

	public void setPassive(String passive)
	{
		this.passive = passive;
	}

	public String getControlEncoding()
	{
		return this.controlEncoding;
	}

	public void setControlEncoding(String controlEncoding)
	{
		this.controlEncoding = controlEncoding;
	}

	public String getType()
	{
		// The protocol name FTPUtilities.getImplementation is asked for; FTPSResource overrides
		// it.
		return "ftp";
	}
}
