/*
 * Base class for job actions that supplies localized text from the AdminClientJobActions bundle in
 * the admin interface locale.
 */
package com.evtenia.ga.ui.admin.action.job;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.ResourceBundle;

public abstract class AbstractAdminClientJobAction extends AbstractAdminClientAction {
	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientJobActions";
	
	protected static String getBundleString(String key)	{  
		ResourceBundle bundle = ResourceBundle.getBundle( MESSAGE_BUNDLE, SystemInfo.getAdminInterfaceLocale());
		// getString throws MissingResourceException when the key is absent.
		return bundle.getString(key);
	}
}
