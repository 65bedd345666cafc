/*
 * Looks up core encrypted-folder messages from a bundle loaded once, at class load, in the system
 * log locale.
 */
package com.evtenia.ga.core.encfolders;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

public class EncryptedFolderCoreMessages {

	private final static ResourceBundle BUNDLE = ResourceBundle.getBundle(
			"com.evtenia.ga.core.encfolders.EncryptedFolders",
			DPASettings.getCurrentSettings().getSystemLogLocale());

	
	public static String getString(String key) {
		return BUNDLE.getString(key);
	}
	
}
