package com.evtenia.ga.ui.admin.secureform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of secure form components in the designer's palette. The key names the category in the
 * bundle; the name is that key translated for the current page.
 */
public class FormComponentCategory implements Serializable
{
	private static final long serialVersionUID = -4625317508342926041L;

	private String key = null;
	private String name = null;
	/**
	 * Created empty and never replaced (there is no setter); callers fill the returned list in
	 * place.
	 */
	private List<ValueOption> components = new ArrayList<ValueOption>();

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<ValueOption> getComponents()
	{
		return components;
	}
}
