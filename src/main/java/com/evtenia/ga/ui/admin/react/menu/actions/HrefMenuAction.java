/*
 * Menu action of type HREF that holds a link under href and, optionally, a target.
 */
package com.evtenia.ga.ui.admin.react.menu.actions;

public class HrefMenuAction extends MenuAction
{
	private static final String TYPE = "HREF";
	
	public HrefMenuAction(String href)
	{
		super(TYPE);
		data.put("href", href);
	}
	
	/**
	 * Chains to the one-argument constructor so href is stored before target is added.
	 */
	public HrefMenuAction(String href, String target)
	{
		this(href);
		data.put("target", target);
	}
}
