/*
 * Context behind the fullPage name that sets the template, the main menu and a user menu, so both
 * menu getters return built menus.
 */
package com.evtenia.ga.ui.admin.react.contexts;

import com.evtenia.ga.ui.admin.react.menu.schemas.FullPageMenuSchema;
import com.evtenia.ga.ui.admin.react.menu.schemas.UserMenuSchema;

class FullPageReactAppContext extends ReactApplicationContext {

	public static final String PAGE_TEMPLATE_NAME = "FullPageTemplate";

	protected FullPageReactAppContext() {
		this.pageTemplateName = PAGE_TEMPLATE_NAME;
		this.menuSchema = new FullPageMenuSchema();
		this.userMenuSchema = new UserMenuSchema();
	}
}
