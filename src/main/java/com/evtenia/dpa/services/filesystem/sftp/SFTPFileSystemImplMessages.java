/*
 * Returns localized SFTP error messages by key, such as the permission and upload-size errors.
 */
package com.evtenia.dpa.services.filesystem.sftp;

import com.evtenia.dpa.util.SystemInfo;

import java.util.ResourceBundle;

public class SFTPFileSystemImplMessages {
	public static final String MESSAGE_FILE = "com.evtenia.ga.core.services.filesystem.sftp.SFTPFileSystemImplMessages";

	public static String getBundleString(String key) {
		// Loads the bundle on every call using the admin interface locale; getString throws
		// MissingResourceException for an unknown key.
		return ResourceBundle.getBundle(
				"com.evtenia.ga.core.services.filesystem.sftp.SFTPFileSystemImplMessages",
				SystemInfo.getAdminInterfaceLocale())
				.getString(key);
	}

}
