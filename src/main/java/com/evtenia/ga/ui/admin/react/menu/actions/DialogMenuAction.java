/*
 * Menu action of type DIALOG that stores the given dialog variable name under the key widgetVar.
 */
package com.evtenia.ga.ui.admin.react.menu.actions;

public class DialogMenuAction extends MenuAction
{
	private static final String TYPE = "DIALOG";
	
	public DialogMenuAction(String dlgVarName)
	{
		super(TYPE);
		data.put("widgetVar", dlgVarName);
	}
}
