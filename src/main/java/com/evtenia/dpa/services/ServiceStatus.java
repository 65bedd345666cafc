/*
 * Service lifecycle states, each with a bundle key whose localized text comes from the admin UI
 * ServiceStatus bundle.
 */
package com.evtenia.dpa.services;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

public enum ServiceStatus {
    STARTING("starting"),
    STOPPING("stopping"),
    STARTED("started"),
    STOPPED("stopped");

    private String code = null;

    ServiceStatus(String code) {
        this.code = code;
    }

    /**
     * Uses the system log locale read from the current settings at call time.
     */
    public String getLabel() {
        return getBundleString(this.code, DPASettings.getCurrentSettings().getSystemLogLocale());
    }

    public String getLabel(Locale locale) {
        return getBundleString(this.code, locale);
    }

    /**
     * Throws MissingResourceException if the bundle or key is missing for the locale.
     */
    public static String getBundleString(String key, Locale locale) {
        ResourceBundle resourceBundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.services.ServiceStatus", locale);
        return resourceBundle.getString(key);
    }
}
