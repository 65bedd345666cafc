package com.evtenia.ga.projects.resources;

import com.evtenia.commons.license.ProductFeature;

/**
 * An SNMP manager that receives traps.
 */
public class SNMPResource extends Resource
{
	private static final long serialVersionUID = 132122510890587242L;

	/**
	 * Lower case, which matches ResourceURL, since it lower-cases the type of a resource URL.
	 */
	public static final String TYPE = "snmp";

	private String host = null;
	private String port = null;
	private String community = null;
	private String version = null;

	public String getResourceType()
	{
		return TYPE;
	}

	public String getHost()
	{
		return this.host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getPort()
	{
		return this.port;
	}

	public void setPort(String port)
	{
		this.port = port;
	}

	public String getCommunity()
	{
		return this.community;
	}

	public void setCommunity(String community)
	{
		this.community = community;
	}

	public String getVersion()
	{
		return this.version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * The product feature this resource is tied to, as its licensed feature.
	 */
	@Override
	protected ProductFeature getLicensedFeature()
	{
		return ProductFeature.SNMP_TASK;
	}
}
