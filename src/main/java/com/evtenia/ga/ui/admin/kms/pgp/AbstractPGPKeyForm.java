/*
 * Shared base for PGP key forms that only supplies getBundleString, which looks up keys in the
 * PGPKeys bundle for the admin user's current language.
 */
package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ResourceBundle;

public class AbstractPGPKeyForm {
	protected static final String BUNDLE_NAME = "com.evtenia.ga.ui.admin.kms.PGPKeys";
	
	public AbstractPGPKeyForm() {
	
	}
	
	protected static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.kms.PGPKeys", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}
