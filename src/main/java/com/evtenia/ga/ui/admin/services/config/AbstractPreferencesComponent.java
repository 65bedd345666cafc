package com.evtenia.ga.ui.admin.services.config;

import com.evtenia.dpa.ValidationException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Base of the settings pages in the server configuration tree whose values live in a settings
 * object rather than in an element of the configuration document: such a page has no element,
 * parent or children, cannot be added or deleted, and loads and updates nothing itself. A
 * subclass names and validates its page.
 */
public abstract class AbstractPreferencesComponent implements ServerComponent
{
	/**
	 * Checks the page's own values.
	 */
	public abstract void validate() throws ValidationException;

	/**
	 * Such a page has no children, so the flag changes nothing.
	 */
	public void validate(boolean validateChildren) throws ValidationException
	{
		validate();
	}

	public String getTagName()
	{
		// No tag name and no element: the page is not backed by the configuration document.
		return null;
	}

	public ServerComponent getParent()
	{
		return null;
	}

	public Element getElement()
	{
		return null;
	}

	/**
	 * A new empty list on each call, never null, so adding to it affects no other caller.
	 */
	public List<ServerComponent> getChildren()
	{
		return new ArrayList<ServerComponent>();
	}

	/**
	 * Empty: the page edits its settings object directly, so there is nothing to copy into or out
	 * of an element.
	 */
	public void loadConfig()
	{
	}

	public void update()
	{
	}

	public void delete()
	{
	}

	/**
	 * Both false, so the form's add and delete actions return before touching this page.
	 */
	public boolean isDeleteAllowed()
	{
		return false;
	}

	public boolean isAddAllowed()
	{
		return false;
	}

	public boolean createChildAsFirstSibling()
	{
		return false;
	}

	public String getAddLabel()
	{
		return null;
	}

	public ServerComponent createChild()
	{
		return null;
	}
}
