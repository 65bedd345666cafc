package com.evtenia.ga.projects;

import com.evtenia.commons.StringUtilities;

import java.util.Objects;

/**
 * Where a task connects (host, port and user, or a URL), compared with what its resource names
 * to detect connection settings overridden in a project when the license limits resources.
 */
public class ResourceOverrideInfo
{
	private String host = null;
	private Integer port = null;
	private String user = null;
	private String url = null;

	public ResourceOverrideInfo()
	{
	}

	public ResourceOverrideInfo(String url)
	{
		this.url = url;
	}

	public ResourceOverrideInfo(String host, String port)
	{
		this(host, port, null);
	}

	public ResourceOverrideInfo(String host, String port, String user)
	{
		this.host = host;
		// A port that StringUtilities.isEmpty treats as empty becomes null. Other text is trimmed
		// and must be a decimal integer, or valueOf throws; " 21 " gives 21.
		this.port = StringUtilities.isEmpty(port) ? null : Integer.valueOf(port.trim());
		this.user = user;
	}

	public String getHost()
	{
		return this.host;
	}

	public Integer getPort()
	{
		return this.port;
	}

	public void setPort(Integer port)
	{
		this.port = port;
	}

	public String getUser()
	{
		return this.user;
	}

	public String getUrl()
	{
		return this.url;
	}

	/**
	 * The settings as text for messages, such as "host=h, port=21, user=u".
	 */
	public String getPropertiesString()
	{
		StringBuilder sb = new StringBuilder();
		append(sb, "host", this.host);
		append(sb, "port", this.port == null ? null : this.port.toString());
		append(sb, "user", this.user);
		append(sb, "url", this.url);
		return sb.toString();
	}

	private static void append(StringBuilder sb, String name, String value)
	{
		// Null settings are left out, so a URL-only instance yields "url=..." with no leading
		// comma.
		if (value == null)
			return;
		if (sb.length() > 0)
			sb.append(", ");
		sb.append(name).append('=').append(value);
	}

	/**
	 * Equal when host (ignoring case), port, user and URL all match.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ResourceOverrideInfo))
			return false;
		ResourceOverrideInfo o = (ResourceOverrideInfo) obj;
		return (this.host == null ? o.host == null : this.host.equalsIgnoreCase(o.host)) && Objects.equals(this.port, o.port)
				&& Objects.equals(this.user, o.user) && Objects.equals(this.url, o.url);
	}

	@Override
	public int hashCode()
	{
		// The host is lowercased so that hosts equal when ignoring case also hash alike, as equals
		// requires.
		return Objects.hash(this.host == null ? null : this.host.toLowerCase(), this.port, this.user, this.url);
	}
}
