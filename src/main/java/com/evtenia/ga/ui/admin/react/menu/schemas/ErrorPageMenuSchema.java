/*
 * Menu for the error page with a single home entry that links to the dashboard through the
 * inherited hrefAction helper.
 */
package com.evtenia.ga.ui.admin.react.menu.schemas;

import com.evtenia.ga.ui.admin.react.menu.MenuSchemaBuilder;

public class ErrorPageMenuSchema extends MenuSchemaBuilder
{
	public ErrorPageMenuSchema()
	{
		item("menuHome");
		__action(hrefAction("/Dashboard.xhtml"));
	}
}
