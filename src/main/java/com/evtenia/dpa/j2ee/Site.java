package com.evtenia.dpa.j2ee;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A link into a web site (a domain's site URL): the site itself, or a page of it with a token
 * parameter, as e-mails hand them out.
 */
public class Site
{
	private final String url;

	/**
	 * The site itself.
	 */
	public Site(String siteUrl)
	{
		// A null URL becomes "". No constructor leaves url null, so getUrl never returns null.
		this.url = siteUrl == null ? "" : siteUrl;
	}

	/**
	 * The page at path with the token as its "token" parameter, and accept as its "a" parameter
	 * when given, e.g. https://host/register?token=abc.
	 */
	public Site(String token, String path, String accept, String siteUrl)
	{
		this(siteUrl, "token", token, path, accept);
	}

	/**
	 * The page at path with one named parameter, and accept as its "a" parameter when given.
	 */
	public Site(String siteUrl, String parameterName, String parameterValue, String path, String accept)
	{
		StringBuilder link = new StringBuilder(siteUrl == null ? "" : siteUrl);
		while (link.length() > 0 && link.charAt(link.length() - 1) == '/')
			link.setLength(link.length() - 1);
		if (path != null)
			link.append(path.startsWith("/") ? "" : "/").append(path);
		// The parameter name is appended unencoded. The value and accept are UTF-8 URL-encoded,
		// and a null value gives an empty parameter, e.g. "a b" becomes a+b.
		link.append('?').append(parameterName).append('=').append(encode(parameterValue));
		if (accept != null)
			link.append("&a=").append(encode(accept));
		this.url = link.toString();
	}

	public String getUrl()
	{
		return url;
	}

	private static String encode(String value)
	{
		try
		{
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
