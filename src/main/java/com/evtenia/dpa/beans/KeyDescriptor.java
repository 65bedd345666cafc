package com.evtenia.dpa.beans;

import java.io.Serializable;

/**
 * A key offered for a key name field: its name, description and whether its password (or
 * passphrase) is stored with it.
 */
public class KeyDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name = null;
	private String description = null;
	private boolean passwordStored = false;

	/**
	 * The no-argument constructor and setName serve bean tooling; description and passwordStored
	 * are set only by the full constructor.
	 */
	public KeyDescriptor()
	{
	}

	public KeyDescriptor(String name, String description, boolean passwordStored)
	{
		this.name = name;
		this.description = description;
		this.passwordStored = passwordStored;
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

	public boolean isPasswordStored()
	{
		return passwordStored;
	}
}
