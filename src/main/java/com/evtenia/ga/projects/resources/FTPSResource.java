package com.evtenia.ga.projects.resources;

/**
 * An FTP server reached over SSL/TLS, explicitly (AUTH TLS) or implicitly.
 */
public class FTPSResource extends FTPResource
{
	/**
	 * Extends FTPResource, so it keeps the passive and control-encoding settings.
	 */
	private static final long serialVersionUID = 492791734775634523L;

	public static final String TYPE = "ftps";

	/**
	 * Kept as a string flag; when it is not set, explicit AUTH TLS is implied.
	 */
	private String implicitSSL = null;
	private String implicitTrust = null;
	private String sslContextProtocol = null;

	public String getResourceType()
	{
		return TYPE;
	}

	public String getImplicitSSL()
	{
		return this.implicitSSL;
	}

	public void setImplicitSSL(String implicitSSL)
	{
		this.implicitSSL = implicitSSL;
	}

	public String getImplicitTrust()
	{
		return this.implicitTrust;
	}

	public void setImplicitTrust(String implicitTrust)
	{
		this.implicitTrust = implicitTrust;
	}

	public String getSslContextProtocol()
	{
		return this.sslContextProtocol;
	}

	public void setSslContextProtocol(String sslContextProtocol)
	{
		this.sslContextProtocol = sslContextProtocol;
	}

	@Override
	public String getType()
	{
		// Overrides "ftp" so that runTest picks an FTPS client.
		return "ftps";
	}
}
