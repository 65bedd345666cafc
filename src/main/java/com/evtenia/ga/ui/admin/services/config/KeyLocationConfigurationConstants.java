/*
 * XML attribute names for key location, key name and its password; ServerConfigUtils reads
 * ATTR_KEY_LOCATION from Connectors.
 */
package com.evtenia.ga.ui.admin.services.config;

public interface KeyLocationConfigurationConstants {
    public static final String ATTR_KEY_LOCATION        = "keyLocation";
    public static final String ATTR_KEY_NAME            = "keyName";
    public static final String ATTR_KEY_NAME_PASSWORD   = "keyNamePassword";    
}
