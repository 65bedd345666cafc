/*
 * Menu action of type FUNCTION that stores the function name to call under the key name.
 */
package com.evtenia.ga.ui.admin.react.menu.actions;

public class CallFunctionMenuAction extends MenuAction
{
	private static final String TYPE = "FUNCTION";
	
	public CallFunctionMenuAction(String name)
	{
		super(TYPE);
		data.put("name", name);
	}
}
