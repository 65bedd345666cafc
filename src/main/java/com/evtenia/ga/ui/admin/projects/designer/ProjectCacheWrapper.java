package com.evtenia.ga.ui.admin.projects.designer;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * Cache key for a project component class and the language of a locale
 */
public class ProjectCacheWrapper implements Serializable
{
	private static final long serialVersionUID = -1054787179498512186L;
	
	/**
	 * Component's class
	 */
	private Class<?> component = null;
	
	/**
	 * Locale
	 */
	private Locale locale = null;
	
	/**
	 * Constructor
	 * 
	 * @param c			The component's class
	 * @param locale	The components locale
	 */
	public ProjectCacheWrapper(Class<?> c, final Locale locale)
	{
		this.component = c;
		this.locale = locale; 
	}

	/**
	 * Returns the component's class
	 *
	 * @return the component
	 */
	protected Class<?> getComponent()
	{
		return component;
	}

	/**
	 * Returns the locale
	 *
	 * @return the locale
	 */
	protected Locale getLocale()
	{
		return locale;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == null)
			return false;

		if (obj instanceof ProjectCacheWrapper)
		{
			ProjectCacheWrapper other = (ProjectCacheWrapper) obj;
			
			// Only the language of the locale is compared, so en_US and en_GB are equal keys. A
			// null locale throws here.
			boolean localeEq = other.getLocale().getLanguage().equals(this.locale.getLanguage());
			boolean classEq = other.getComponent().equals(this.component);
			
			return (localeEq && classEq);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same fields equals compares (language and class), keeping the two consistent.
		return Objects.hash(this.locale.getLanguage(), this.component);
	}
}
