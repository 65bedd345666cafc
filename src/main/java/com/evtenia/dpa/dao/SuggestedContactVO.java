package com.evtenia.dpa.dao;

import java.io.Serializable;

/**
 * A contact suggested while an address is typed: a name and an e-mail address.
 */
public class SuggestedContactVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields start null and are set independently; neither setter checks the address.
	 */
	private String name = null;
	private String email = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}
}
