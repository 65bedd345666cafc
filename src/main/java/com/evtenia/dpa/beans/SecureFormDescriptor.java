package com.evtenia.dpa.beans;

import java.io.Serializable;

/**
 * A secure form offered for a form field: its name, description and whether anyone may open it
 * without signing in.
 */
public class SecureFormDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name = null;
	private String description = null;
	private boolean publicAccess = false;

	/**
	 * The no-argument constructor and setName serve bean tooling; description and publicAccess are
	 * set only by the full constructor.
	 */
	public SecureFormDescriptor()
	{
	}

	public SecureFormDescriptor(String name, String description, boolean publicAccess)
	{
		this.name = name;
		this.description = description;
		this.publicAccess = publicAccess;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isPublicAccess()
	{
		return publicAccess;
	}
}
