package com.evtenia.dpa.ldap;

import java.io.Serializable;

/**
 * A group found in an LDAP directory: its name and distinguished name.
 */
public class LDAPGroup implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both null until set. Without equals or hashCode, two groups with the same distinguished name
	 * are different set members.
	 */
	private String name = null;
	private String distinguishedName = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDistinguishedName()
	{
		return distinguishedName;
	}

	public void setDistinguishedName(String distinguishedName)
	{
		this.distinguishedName = distinguishedName;
	}
}
