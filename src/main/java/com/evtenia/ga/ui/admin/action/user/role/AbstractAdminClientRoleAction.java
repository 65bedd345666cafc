/*
 * Base for role admin actions that looks up localized messages by key and locale from the role
 * action resource bundle on each call; a missing key throws.
 */
package com.evtenia.ga.ui.admin.action.user.role;

import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractAdminClientRoleAction extends AbstractAdminClientAction {

	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientRoleActions";
	
	protected static String getBundleString(String key, Locale locale) {
        return ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).getString(key);
    }
}
