package com.evtenia.ga.projects.resources;

import java.io.Serializable;
import java.net.MalformedURLException;

/**
 * A path on a file system reached through a resource or an agent:
 * "resource:&lt;type&gt;://&lt;resource name&gt;/&lt;path&gt;" (for example
 * "resource:smb://Share1/in/a.txt") or "agent://&lt;agent name&gt;/&lt;path&gt;". Any other text
 * is not a resource URL.
 */
public class ResourceURL implements Serializable
{
	private static final long serialVersionUID = 7728451002418111402L;

	public static final String RESOURCE_PROTOCOL = "resource";
	public static final String AGENT_PROTOCOL = "agent";

	private final String url;
	private final String resourceProtocol;
	private final String resourceType;
	private final String resourceName;
	private final String path;

	public ResourceURL(String url) throws MalformedURLException
	{
		// Null fails as a malformed URL rather than a NullPointerException.
		if (url == null)
			throw new MalformedURLException("null");
		this.url = url;
		String rest;
		// The prefixes match in any case, while the rest of the text keeps its case.
		String lower = url.toLowerCase();
		if (lower.startsWith(AGENT_PROTOCOL + "://"))
		{
			this.resourceProtocol = AGENT_PROTOCOL;
			this.resourceType = AGENT_PROTOCOL;
			rest = url.substring(AGENT_PROTOCOL.length() + 3);
		}
		else if (lower.startsWith(RESOURCE_PROTOCOL + ":"))
		{
			this.resourceProtocol = RESOURCE_PROTOCOL;
			String s = url.substring(RESOURCE_PROTOCOL.length() + 1);
			int sep = s.indexOf("://");
			// This rejects both a missing "://" and an empty type, as in "resource:://Share1".
			if (sep <= 0)
				throw new MalformedURLException(url);
			this.resourceType = s.substring(0, sep).toLowerCase();
			rest = s.substring(sep + 3);
		}
		else
			throw new MalformedURLException(url);
		// The name ends at the first slash of either kind. "Share1\in\a.txt" gives name "Share1"
		// and path "/in/a.txt".
		int slash = indexOfSeparator(rest);
		this.resourceName = slash < 0 ? rest : rest.substring(0, slash);
		if (this.resourceName.isEmpty())
			throw new MalformedURLException(url);
		// Without a separator, the path is the root "/". Backslashes are turned into slashes only
		// within the path.
		this.path = slash < 0 ? "/" : rest.substring(slash).replace('\\', '/');
	}

	/**
	 * Index of the first '/' or '\', whichever comes first, or -1 when there is neither.
	 */
	private static int indexOfSeparator(String s)
	{
		int a = s.indexOf('/');
		int b = s.indexOf('\\');
		if (a < 0)
			return b;
		if (b < 0)
			return a;
		return Math.min(a, b);
	}

	/**
	 * "resource" or "agent".
	 */
	public String getResourceProtocol()
	{
		return this.resourceProtocol;
	}

	/**
	 * The resource type in lower case (such as "smb" or "sftp"); "agent" for agent paths.
	 */
	public String getResourceType()
	{
		return this.resourceType;
	}

	/**
	 * The resource (or agent) name.
	 */
	public String getResourceName()
	{
		return this.resourceName;
	}

	/**
	 * The path within the resource, starting with "/".
	 */
	public String getPath()
	{
		return this.path;
	}

	/**
	 * The URL up to the resource name, such as "resource:smb://Share1".
	 */
	public String getRootPath()
	{
		if (AGENT_PROTOCOL.equals(this.resourceProtocol))
			return AGENT_PROTOCOL + "://" + this.resourceName;
		// Built from the lower-cased type, so its case can differ from the text given. toString()
		// returns that text unchanged.
		return RESOURCE_PROTOCOL + ":" + this.resourceType + "://" + this.resourceName;
	}

	@Override
	public String toString()
	{
		return this.url;
	}
}
