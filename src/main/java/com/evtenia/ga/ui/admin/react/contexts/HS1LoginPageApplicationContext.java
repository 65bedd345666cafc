/*
 * Context behind the hs1LoginPage name, with its own template and menu and no user menu.
 */
package com.evtenia.ga.ui.admin.react.contexts;

import com.evtenia.ga.ui.admin.react.menu.schemas.HS1LoginPageMenuSchema;

class HS1LoginPageApplicationContext extends ReactApplicationContext {

	public static final String PAGE_TEMPLATE_NAME = "HS1LoginPageTemplate";

	protected HS1LoginPageApplicationContext() {
		this.pageTemplateName = PAGE_TEMPLATE_NAME;
		this.menuSchema = new HS1LoginPageMenuSchema();
	}

	/**
	 * Forced to true, so getHS1Url always attempts the HS1API lookup for this page, whatever
	 * AdminClientUIUtilities reports.
	 */
	@Override
	public boolean getIsHS1DisplayMode() {
		return true;
	}
}
