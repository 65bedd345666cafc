package com.evtenia.ga.ui.admin.action.project;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.ResourceBundle;

/**
 * An abstract Action class for Project actions.
 */
public abstract class AbstractAdminClientProjectAction
	extends AbstractAdminClientAction {
	
	// The localized messages for this class.
	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientProjectActions";
		
	/**
	 * Returns a localized message for the given key.
	 * 
	 * @param key
	 * 			the key.
	 * @return
	 * 		the localized message for this Action for the given key.
	 */
	protected static String getBundleString(String key) {
		// The bundle is looked up on every call using the admin interface locale at that moment,
		// so a locale change takes effect on the next message without restarting.
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, 
				SystemInfo.getAdminInterfaceLocale()).getString(key);
	}
	
}
