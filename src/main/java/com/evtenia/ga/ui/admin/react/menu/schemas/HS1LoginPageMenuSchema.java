/*
 * Builds a one-entry menu whose only item, Home, links to the dashboard page.
 */
package com.evtenia.ga.ui.admin.react.menu.schemas;

import com.evtenia.ga.ui.admin.react.menu.MenuSchemaBuilder;

public class HS1LoginPageMenuSchema extends MenuSchemaBuilder {
    public HS1LoginPageMenuSchema() {
        item("menuHome");
        __action(hrefAction("/Dashboard.xhtml"));
    }
}
