/*
 * Looks up AS4 message text by key from the AS4Messages resource bundle in the system log locale,
 * resolving the bundle on every call; an absent key makes ResourceBundle throw
 * MissingResourceException.
 */
package com.evtenia.ga.ws.as4;

import com.evtenia.projects.context.ProjectContext;

import java.util.ResourceBundle;

public class AS4Messages {

    public static String getString(String key) {
        return getBundle().getString(key);
    }

    private static ResourceBundle getBundle() {
        return ResourceBundle.getBundle("com.evtenia.ga.core.as4.AS4Messages",
                ProjectContext.getInstance()
                        .getSystemLogLocale());
    }
}
