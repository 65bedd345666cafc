package com.evtenia.dpa.email.mailers;

import java.io.Serializable;

/**
 * The registration an e-mail template refers to as "registration": the address being verified, its token and link, and who invited the user and when.
 */
public class RegistrationVariable implements Serializable
{
	/**
	 * Fixed serial version: keep the fields compatible with instances already serialized.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All fields are null until set; none is derived from another.
	 */
	private String email = null;
	private String token = null;
	private String url = null;
	private String invitedBy = null;
	/**
	 * Plain text, not a date: whatever format the caller sets is kept as is.
	 */
	private String invitedOn = null;

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getInvitedBy()
	{
		return invitedBy;
	}

	public void setInvitedBy(String invitedBy)
	{
		this.invitedBy = invitedBy;
	}

	public String getInvitedOn()
	{
		return invitedOn;
	}

	public void setInvitedOn(String invitedOn)
	{
		this.invitedOn = invitedOn;
	}
}
