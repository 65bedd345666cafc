/*
 * Base for domain administration actions that gives subclasses localized messages from one shared
 * resource bundle. A key missing from the bundle makes getString throw MissingResourceException.
 */
package com.evtenia.ga.ui.admin.domains;

import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractAdminClientDomainAction extends AbstractAdminClientAction {

	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.domains.AdminClientDomainActions";
	
	public AbstractAdminClientDomainAction() {
		super();
	}
	
	protected static String getBundleString(String key, Locale loc) {
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, loc).getString(key);
	}	
	
}
