package com.evtenia.ga.projects.tasks.agent;

import com.evtenia.dpa.DPASettings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages class for the CallAgentProjectTaskMessages task plugin
 * 
 *
 */
public class CallAgentProjectTaskMessages 
{
    /**
     * The bundle is under a different package path from this class, so it must be kept at that
     * resource location.
     */
    private static final String BUNDLE="com.evtenia.dpa.tasks.agent.CallAgentProjectTaskMessages";
    
    /**
     * Retrieves a system string (an log message) from the bundle
     * 
     * @param key String id
     * @return the String
     */
    public static String getSystemString(String key)
    {
        ResourceBundle rb = ResourceBundle.getBundle(
                BUNDLE,DPASettings.getCurrentSettings().getSystemLogLocale());
        // A missing key throws MissingResourceException.
        return rb.getString(key);
    }
    
    public static String getUIString(String key,Locale loc)
    {
        ResourceBundle rb = ResourceBundle.getBundle(
                BUNDLE,loc);
        return rb.getString(key);
    }
}
