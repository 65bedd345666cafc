/*
 * Looks up PeSIT service texts in the resource bundle named after this class, filling parameters
 * with ICU MessageFormat. One-argument lookups use the admin UI language. Passing ui=false uses
 * the system log locale instead, as the config-loading message and startService's server-id error
 * do.
 */
package com.evtenia.ga.core.services.pesit;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ResourceBundle;

public class PesitServiceMessages {

	/**
	 * 
	 * @param str
	 * @return
	 */
	public static String getConfigLoadingMessage(String str) {
		// This text is logged, so it is read in the system log locale rather than the UI language.
		return(MessageFormat.format(getBundleString("info.config.loading",false),new Object[] { str }));
	}
	
	/**
	 * 
	 * @return
	 */
	public static String getNoListenersError() {
		return(getBundleString("error.listener.missing"));
	}
	
	/**
	 * 
	 * @return
	 */
	public static String getOnlyOneSSLError() {
		return(getBundleString("error.ssl.onlyOne"));
	}
	
	/**
	 * 
	 * @return
	 */
	public static String getNoExtensionsError() {
		return(getBundleString("error.noExtensions"));
	}
	
	/**
	 * 
	 * @return
	 */
	public static String getExtensionsExplainedError() {
		return(getBundleString("error.extensionsExplained"));
	}
	
	/**
	 * 
	 * @param ext
	 * @return
	 */
	public static String getExtensionWithSpaceWarn(String ext) {
		return(MessageFormat.format(getBundleString("warning.extensionWithSpace"),new Object[] { ext }));
	}
	
	/**
	 * 
	 * @param key
	 * @return
	 */
	public static String getBundleString(String key) {
		return(getBundleString(key,true));
	}
	
	/**
	 * 
	 * @param key
	 * @param ui
	 * @return
	 */
	public static String getBundleString(String key,boolean ui) {
		// ResourceBundle.getString throws MissingResourceException for an unknown key, and no
		// fallback text is applied here.
		if (ui) {
			return(ResourceBundle.getBundle(PesitServiceMessages.class.getName(),
					AdminClientUIUtilities.getCurrentLanguage()).getString(key));
		}
		return(ResourceBundle.getBundle(PesitServiceMessages.class.getName(), 
				DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key));
	}
}
