/*
 * Looks up a localized string by key in the encrypted folders resource bundle for the given
 * locale.
 */
package com.evtenia.ga.ui.admin.encfolders;

import java.util.Locale;
import java.util.ResourceBundle;

public class EncryptedFolderUIMessages {

	public static String getUIString(String key, Locale locale) {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.encfolders.EncryptedFolders",
				locale).getString(key);
	}
}
