/*
 * Error-page context with the full-page template and its own menu; no user menu is set, so
 * getUserMenuSchema yields null.
 */
package com.evtenia.ga.ui.admin.react.contexts;

import com.evtenia.ga.ui.admin.react.menu.schemas.ErrorPageMenuSchema;

class ErrorPageReactAppContext extends ReactApplicationContext {

	protected ErrorPageReactAppContext() {
		this.pageTemplateName = "FullPageTemplate";
		this.menuSchema = new ErrorPageMenuSchema();
	}
}
