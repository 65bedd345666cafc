/*
 * Bean for invitation data: the recipient, site name, link URL, expiry text and the requesting web
 * user. Every field starts null until its setter is called.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.ui.wc.common.WebUserEmailVariable;

public class InvitationEmailVariable
{
	private String recipient = null;
	private String siteName = null;
	private String url = null;
	private String expiresAfter = null;
	/**
	 * Holds the web user's details as a WebUserEmailVariable, not as a raw user record.
	 */
	private WebUserEmailVariable webUser = null;

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getExpiresAfter()
	{
		return expiresAfter;
	}

	public void setExpiresAfter(String expiresAfter)
	{
		this.expiresAfter = expiresAfter;
	}

	public String getRecipient()
	{
		return recipient;
	}

	public void setRecipient(String recipient)
	{
		this.recipient = recipient;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public void setSiteName(String siteName)
	{
		this.siteName = siteName;
	}

	public WebUserEmailVariable getWebUser()
	{
		return webUser;
	}

	public void setWebUser(WebUserEmailVariable webUser)
	{
		this.webUser = webUser;
	}
}
