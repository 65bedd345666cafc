/*
 * Base for group admin actions that looks up localized message text by key and locale from one
 * shared resource bundle on each call; a missing key throws.
 */
package com.evtenia.ga.ui.admin.action.user.group;

import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractAdminClientGroupAction extends AbstractAdminClientAction {

	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientGroupActions";
	
	protected static String getBundleString(String key, Locale locale) {
        return ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).getString(key);
    }
	
}
