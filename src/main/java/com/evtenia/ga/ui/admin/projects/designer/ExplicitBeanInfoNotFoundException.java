package com.evtenia.ga.ui.admin.projects.designer;

/**
 * Thrown when an explcit BeanInfo cannot be found.
 */
public class ExplicitBeanInfoNotFoundException extends Exception
{
	/**
	 * Checked exception; each constructor only passes its arguments on to Exception.
	 */
	private static final long serialVersionUID = -4827860000725446033L;

	/**
	 * @see Exception#Exception()
	 */
	public ExplicitBeanInfoNotFoundException()
	{
		super();
	}

	/**
	 * @see Exception#Exception(String)
	 */
	public ExplicitBeanInfoNotFoundException(String message)
	{
		super(message);
	}

	/**
	 * @see Exception#Exception(Throwable)
	 */
	public ExplicitBeanInfoNotFoundException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @see Exception#Exception(String,Throwable)
	 */
	public ExplicitBeanInfoNotFoundException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
