/*
 * Checked wrapper that WebDocFilter uses to carry key-loading and signing failures.
 */
package com.evtenia.ga.ui.admin;

public class WebDocException extends Exception
{
	private static final long serialVersionUID = -5479698929230180114L;

	public WebDocException(Throwable t)
	{
		super(t);
	}
}
