package com.evtenia.ga.projects.resources;

/**
 * A web server reached over HTTPS.
 */
public class HTTPSResource extends HTTPResource
{
	private static final long serialVersionUID = 298895528367980488L;

	public static final String TYPE = "https";

	private String implicitTrust = null;
	private String sslContextProtocol = null;

	/**
	 * Static fields are hidden, not overridden. This method is what makes the type "https" instead
	 * of HTTPResource's "http".
	 */
	public String getResourceType()
	{
		return TYPE;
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
}
