package com.evtenia.ga.ui.admin.action.ssh;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.ResourceBundle;

/**
 * Base for SSH key actions. All bundle text is resolved in the admin interface locale, with no
 * per-call locale.
 */
public abstract class AbstractAdminClientSSHAction extends AbstractAdminClientAction
{
	/** The name of the resource bundle used to retrieve localized text. */
	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientSSHActions";
	
	/**
	 * Convenience method for obtaining localized text from the resource bundle.
	 * @param key The key for the desired string.
	 * @return The string identified by <code>key</code>.
	 */
	protected static String getBundleString(String key) 
	{
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, SystemInfo.getAdminInterfaceLocale() ).getString(key);
	}
}
