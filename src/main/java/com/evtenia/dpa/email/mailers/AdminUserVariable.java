package com.evtenia.dpa.email.mailers;

import java.io.Serializable;

/**
 * The admin user an e-mail template refers to as "adminUser": name and e-mail address.
 */
public class AdminUserVariable implements Serializable
{
	/**
	 * Fixed serial version: changing the fields changes the serialized form, so keep them
	 * compatible with stored instances.
	 */
	private static final long serialVersionUID = 1L;

	private String email = null;
	private String name = null;

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
