package com.evtenia.ga.projects.tasks.ftp;

/**
 * The settings of an FTPS session: implicit SSL (port 990) or explicit (AUTH TLS), the TLS
 * protocol and whether any server certificate is accepted.
 */
public class FTPSConnectionInfo extends FTPConnectionInfo
{
	private static final long serialVersionUID = -4218018232218862669L;

	/**
	 * false means explicit TLS: a plain connection that is upgraded with AUTH TLS.
	 */
	private boolean implicit = false;
	/**
	 * true makes FTPSImpl accept any server certificate. false leaves the check to the JVM's
	 * default trust store.
	 */
	private boolean implicitTrust = false;
	/**
	 * The name handed to SSLContext.getInstance.
	 */
	private String sslContextProtocol = "TLS";

	public boolean isImplicit()
	{
		return this.implicit;
	}

	public void setImplicit(boolean implicit)
	{
		this.implicit = implicit;
	}

	public boolean isImplicitTrust()
	{
		return this.implicitTrust;
	}

	public void setImplicitTrust(boolean implicitTrust)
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
}
