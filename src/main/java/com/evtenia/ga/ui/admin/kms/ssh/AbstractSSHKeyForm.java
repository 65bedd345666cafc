/*
 * Base for the SSH key forms; each call to getBundleString looks up text in the SSH key bundle for
 * the current admin language.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ResourceBundle;

public class AbstractSSHKeyForm {

	public static final String BUNDLE_NAME = "com.evtenia.ga.ui.admin.kms.SSHKeys";

	protected static String getBundleString(String key) {
		return ResourceBundle.getBundle(BUNDLE_NAME,AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
	
}
