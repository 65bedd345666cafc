package com.evtenia.ga.ui.admin.tools.soapwizard;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

/**
 * Messages for the SOAP wizard, resolved in the system log locale rather than the user's locale.
 */
public class SOAPWizardMessages {

	/**
     * Look up  message
     * 
     * @param key for message.
     * @return message value.
     */
    public static String getString(String key){
        // Throws MissingResourceException if the key is absent.
        return getBundle().getString(key);
    }
    /**
     * Get system ResourceBundle.
     * 
     * @return ResourceBundle.
     */
	private static ResourceBundle getBundle(){					
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.tools.SoapWizard", DPASettings.getCurrentSettings().getSystemLogLocale());
	}
}
